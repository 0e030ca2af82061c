/*
 * Receives the Facebook Graph user object and passes it to LoginDialog.facebookLogin. A null user
 * is dropped silently, so the login dialog gets no call in that case.
 */
package com.zalbezo.gp.ui;

import com.zalbezo.gp.utils.LogUtil;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

class FacebookUserCallback implements GraphRequest.GraphJSONObjectCallback {
    FacebookUserCallback(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void onCompleted(JSONObject user, GraphResponse graphResponse) {
        if (user != null) {
            LogUtil.d("user========" + user);
            loginDialog.facebookLogin(user);

        }
    }

    final LoginDialog loginDialog;
}
