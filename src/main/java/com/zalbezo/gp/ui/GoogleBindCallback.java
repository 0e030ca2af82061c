package com.zalbezo.gp.ui;

/**
 * Answer of ConfigManager.bindGoogle: the Google account's login on the SDK's server.
 */
class GoogleBindCallback extends LoginResultCallback {
    GoogleBindCallback(GoogleAccountCallback callback) {
        super(LoginDialog.activity, LoginDialog.dialog, callback.loginDialog.listener, "isGoogleLogin");
    }
}
