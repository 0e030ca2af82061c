/*
 * Handles the answer to BindPhoneDialog's code request. On both success and error, the spinner
 * stops first, then a toast shows either the server's "message" or link_error.
 */
package com.zalbezo.gp.ui;

import android.widget.Toast;

import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * Answer of the verification code request of BindPhoneDialog: the spinner stops and the server's
 * message is shown.
 */
class GetCodeCallback implements HttpCallback {
    final BindPhoneDialog dialog;

    GetCodeCallback(BindPhoneDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(String response, int id) {
        // The spinner stops before parsing, so a malformed body cannot leave it running.
        dialog.hideProgress();
        LogUtil.d("getcode " + response);
        try {
            JSONObject jo = new JSONObject(response);
            // optString yields "" when "message" is missing, so the toast can be empty.
            Toast.makeText(dialog.activity, jo.optString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Toast.makeText(dialog.activity, MResource.getIdByName(dialog.activity, "string", "link_error"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        dialog.hideProgress();
        Toast.makeText(dialog.activity, MResource.getIdByName(dialog.activity, "string", "link_error"), Toast.LENGTH_SHORT).show();
    }
}
