/*
 * Handles the server's reply to BindPhoneDialog's bind request. It reads that dialog's activity,
 * sdkUid, inner dialog and two listeners directly. On status "1" it stores the bound flag, closes
 * the dialog and tells both listeners. Any other status shows the server's message and reports the
 * code. Unparsable replies and network errors only show the link_error toast.
 */
package com.zalbezo.gp.ui;

import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * Answer of BindPhoneDialog's bind request. Bound: "<sdkuid>bind" is stored, the listener is told
 * and the dialog closes. Refused: the server's message is shown and the listener gets its code.
 */
class PhoneBindCallback implements HttpCallback {
    final BindPhoneDialog dialog;

    PhoneBindCallback(BindPhoneDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(String response, int id) {
        // The progress is hidden first, so the spinner stops on every path, including the early
        // return on bad JSON.
        dialog.hideProgress();
        LogUtil.d("bindphone " + response);
        JSONObject jo;
        try {
            jo = new JSONObject(response);
        } catch (JSONException e) {
            // This uses makeText's resource-id overload, so the string is resolved from the id.
            // The listener is not told on this path.
            Toast.makeText(dialog.activity, MResource.getIdByName(dialog.activity, "string", "link_error"), Toast.LENGTH_SHORT).show();
            return;
        }
        if ("1".equals(jo.optString("status"))) {
            // The key joins the uid and "bind", so uid 12345 is stored as "12345bind" with the
            // value true.
            SpUtil.put(dialog.activity, dialog.sdkUid + "bind", true);
            // The phone field is found from the dialog's own views so its text can be passed to
            // the listener. It is read after dismiss(), which closes the dialog without destroying
            // its views.
            TextView phoneInput = dialog.dialog.findViewById(MResource.getIdByName(dialog.activity, "id", "et_phone"));
            dialog.dialog.dismiss();
            if (dialog.bindListener != null) {
                dialog.bindListener.success(phoneInput.getText().toString().trim());
            }
            if (dialog.dialogShowListener != null) {
                dialog.dialogShowListener.onDismiss();
            }
        } else {
            Toast.makeText(dialog.activity, jo.optString("message"), Toast.LENGTH_SHORT).show();
            if (dialog.bindListener != null) {
                // The code and message come from optString, so either one is an empty string when
                // the reply lacks it.
                dialog.bindListener.faile(jo.optString("code"), jo.optString("message"));
            }
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        dialog.hideProgress();
        Toast.makeText(dialog.activity, MResource.getIdByName(dialog.activity, "string", "link_error"), Toast.LENGTH_SHORT).show();
    }
}
