package com.zalbezo.gp.ui;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.MResource;

/**
 * The first start's choice among the ways to log in: the login dialog under a welcome title.
 */
public class LoginOptionsDialog extends LoginDialog {
    public LoginOptionsDialog(Activity activity, OnLoginListener listener, GoogleSignInClient googleSignInClient) {
        super(activity, listener, googleSignInClient);
        ((TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_login_title")))
                .setText(MResource.getIdByName(activity, "string", "login_options_title"));
    }
}
