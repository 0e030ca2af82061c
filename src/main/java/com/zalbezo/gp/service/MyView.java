package com.zalbezo.gp.service;

import android.content.Context;
import android.view.View;

/**
 * The float view that MyService removes from its window when attached.
 */
public class MyView extends View {
    public MyView(Context context) {
        super(context);
    }
}
