/*
 * Dialog callback that, when shown, constructs a LoginDialog on the SDK's static activity with the
 * given login listener and the SDK's Google sign-in client.
 */
package com.zalbezo.gp;

import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.ui.EyouLoginDialog;
import com.zalbezo.gp.ui.LoginDialog;

class LoginDialogCallback implements EyouLoginDialog.Callback {
    final EyouSDK sdk;
    final OnLoginListener listener;

    LoginDialogCallback(EyouSDK sdk, OnLoginListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void onShow() {
        new LoginDialog(EyouSDK.mActivity, listener, sdk.mGoogleSignInClient);
    }
}
