/*
 * After Google sign-in succeeds, sends the account id and email, together with the login dialog's
 * client secret, to ConfigManager.bindGoogle, and wraps itself in a GoogleBindCallback for the
 * reply. On error it shows LoginDialog's static dialog again and toasts the link-error string.
 */
package com.zalbezo.gp.ui;

import android.widget.Toast;

import com.zalbezo.gp.config.ConfigManager;
import com.zalbezo.gp.google.listener.GoogleLoginCallback;
import com.zalbezo.gp.utils.MResource;

class GoogleAccountCallback implements GoogleLoginCallback {
    final LoginDialog loginDialog;

    GoogleAccountCallback(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void onSuccess(String accid, String email) {
        ConfigManager.getInstance().bindGoogle(LoginDialog.activity, loginDialog.clientSecret, accid, email, new GoogleBindCallback(this));
    }

    @Override
    public void onError(String error) {
        LoginDialog.dialog.show();
        Toast.makeText(LoginDialog.activity, MResource.getIdByName(LoginDialog.activity, "string", "link_error"), Toast.LENGTH_SHORT).show();
    }
}
