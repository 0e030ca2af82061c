/*
 * Two no-argument callbacks for ad events: onAdShown and onAdDisplayed.
 */
package com.zalbezo.gp.listener;

public interface AdStatusListener {
    void onAdShown();

    void onAdDisplayed();
}
