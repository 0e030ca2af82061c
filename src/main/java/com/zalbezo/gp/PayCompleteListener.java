/*
 * Pay dialog callback that sets the SDK's payStatus flag to true each time the dialog is
 * dismissed.
 */
package com.zalbezo.gp;

import com.zalbezo.gp.listener.OnPayDialogListener;

class PayCompleteListener implements OnPayDialogListener {
    final EyouSDK sdk;

    PayCompleteListener(EyouSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onDismiss() {
        sdk.payStatus = true;
    }
}
