/*
 * A WebView subclass that keeps the Context it was built with in a field, stored by each of its
 * three constructors, and otherwise behaves as a plain WebView, passing touches straight to it.
 */
package com.zalbezo.gp.floats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {
	private Context context;

	public CustomWebView(Context context) {
		super(context);
		this.context = context;
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
