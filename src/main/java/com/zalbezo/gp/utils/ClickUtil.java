package com.zalbezo.gp.utils;

/**
 * Drops repeated clicks: a click within MIN_DELAY_TIME of the previous one is a fast click.
 */
public class ClickUtil {
    private static final long MIN_DELAY_TIME = 500;
    private static long lastClickTime;
    private static long lastViewClickTime;
    private static int lastViewId;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_DELAY_TIME;
        lastClickTime = now;
        return fast;
    }

    /**
     * Only a repeat click on the same view within the window counts as fast.
     */
    public static synchronized boolean isFastClick(int viewId) {
        long now = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && now - lastViewClickTime < MIN_DELAY_TIME;
        lastViewClickTime = now;
        lastViewId = viewId;
        return fast;
    }
}
