/*
 * Inflates the splash layout into itself and adds itself as the last child of the activity's
 * content frame, so it covers everything. It posts itself on the main looper to remove itself
 * SHOW_TIME milliseconds later.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalbezo.gp.utils.MResource;

/**
 * A splash laid over the activity's content; it removes itself after SHOW_TIME milliseconds.
 */
public class SplashView extends FrameLayout implements Runnable {

    static final long SHOW_TIME = 2000;

    public SplashView(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "splash_layout"), this, true);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The view is its own Runnable, so the delayed run() below is what takes the splash down.
        new Handler(Looper.getMainLooper()).postDelayed(this, SHOW_TIME);
    }

    @Override
    public void run() {
        // If the splash was already removed, the parent is null and run() does nothing.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
