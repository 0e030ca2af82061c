/*
 * Ad status callback whose two events, shown and displayed, both set the SDK's isimshow flag to
 * true; neither event clears it.
 */
package com.zalbezo.gp;

import com.zalbezo.gp.listener.AdStatusListener;

class AdShowListener implements AdStatusListener {
    final EyouSDK sdk;

    AdShowListener(EyouSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onAdShown() {
        sdk.isimshow = true;
    }

    @Override
    public void onAdDisplayed() {
        sdk.isimshow = true;
    }
}
