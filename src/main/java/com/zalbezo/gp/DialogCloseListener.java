/*
 * Close callback that sets the SDK's isGoshow flag to true on each close event.
 */
package com.zalbezo.gp;

import com.zalbezo.gp.listener.OnCloseListener;

class DialogCloseListener implements OnCloseListener {
    final EyouSDK sdk;

    DialogCloseListener(EyouSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onClose() {
        sdk.isGoshow = true;
    }
}
