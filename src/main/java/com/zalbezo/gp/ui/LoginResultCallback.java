package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * Answer of a login on the SDK's server. On success the dialog closes, the flag of the way used
 * ("isFacebookLogin", "isGoogleLogin" or "isEyouLogin") becomes "1" for the next auto login and the
 * listener gets the account. On failure the dialog shows again with the server's message or
 * link_error.
 */
class LoginResultCallback implements HttpCallback {
    final Activity activity;
    final Dialog dialog;
    final OnLoginListener listener;
    final String flag;

    LoginResultCallback(Activity activity, Dialog dialog, OnLoginListener listener, String flag) {
        this.activity = activity;
        this.dialog = dialog;
        this.listener = listener;
        this.flag = flag;
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtil.d(flag + " response " + response);
        try {
            JSONObject json = new JSONObject(response);
            if ("1".equals(json.optString("status"))) {
                JSONObject data = json.getJSONObject("data");
                dialog.dismiss();
                SpUtil.put(activity, flag, "1");
                listener.onLoginSuccess(data.getString("sdkuid"), data.getString("token"));
                return;
            }
            fail(json.optString("message"));
        } catch (JSONException e) {
            fail("");
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        fail("");
    }

    private void fail(String message) {
        if (message.isEmpty()) {
            message = activity.getString(MResource.getIdByName(activity, "string", "link_error"));
        }
        dialog.show();
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        listener.onLoginFailed(message);
    }
}
