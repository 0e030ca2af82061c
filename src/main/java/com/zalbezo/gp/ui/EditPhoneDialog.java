/*
 * Changes the phone bound to sdkUid. The "get code" button asks ConfigManager.getPhoneCode to send
 * a code to the typed phone, and this object handles that answer. The OK button posts sdkuid,
 * area, phone and code to "sdk/phone/edit". EditAnswer turns that answer into success or failure
 * calls on an EditPhoneCallback built around this dialog. The back button closes the dialog and
 * tells dialogShowListener. Both requests first show the progress wheel, and hideProgress stops it
 * again.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.config.ConfigManager;
import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.listener.DialogShowListener;
import com.zalbezo.gp.listener.EditPhoneListener;
import com.zalbezo.gp.utils.ClickUtil;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.ZalbeZoUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Dialog for changing the phone bound to sdkUid, on the phone binding layout: a code is sent to
 * the new phone and given back with it. Constructing it shows it; the answer goes to
 * EditPhoneCallback, the code request's answer to this object.
 */
public class EditPhoneDialog implements View.OnClickListener, HttpCallback {

    Activity activity;
    Dialog dialog;
    DialogShowListener dialogShowListener;
    private final String sdkUid;
    private final EditText phoneInput;
    private final EditText codeInput;
    private final TextView areaText;
    private final ProgressWheel progressWheel;

    public EditPhoneDialog(Activity activity, String sdkUid, DialogShowListener dialogShowListener) {
        this.activity = activity;
        this.sdkUid = sdkUid;
        this.dialogShowListener = dialogShowListener;
        // The window animation is set on the window attributes before show, so it applies when the
        // dialog first appears.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        // The no-title feature must be requested before setContentView, which Android enforces.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_imphone_layout"));
        phoneInput = dialog.findViewById(MResource.getIdByName(activity, "id", "et_phone"));
        codeInput = dialog.findViewById(MResource.getIdByName(activity, "id", "et_code"));
        areaText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_are"));
        progressWheel = dialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));
        TextView okButton = dialog.findViewById(MResource.getIdByName(activity, "id", "im_ok"));
        // The shared phone layout's OK button is relabelled with the edit text.
        okButton.setText(MResource.getIdByName(activity, "string", "im_edit_button"));
        okButton.setOnClickListener(this);
        dialog.findViewById(MResource.getIdByName(activity, "id", "im_getcode")).setOnClickListener(this);
        dialog.findViewById(MResource.getIdByName(activity, "id", "im_phone_back")).setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Back is handled before the fast-click check, so it always closes the dialog however
        // quickly it is pressed.
        if (v.getId() == MResource.getIdByName(activity, "id", "im_phone_back")) {
            dialog.dismiss();
            dialogShowListener.onDismiss();
            return;
        }
        // The other buttons ignore a click that ClickUtil.isFastClick flags for the same view id,
        // which avoids duplicate requests.
        if (ClickUtil.isFastClick(v.getId())) return;
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        boolean getCode = v.getId() == MResource.getIdByName(activity, "id", "im_getcode");
        // "Get code" needs only a phone, while OK needs both a phone and a code. For example,
        // phone "123" with an empty code passes for "get code" but shows the empty-content toast
        // for OK.
        if (ZalbeZoUtil.isNullOrEmpty(phone) || (!getCode && ZalbeZoUtil.isNullOrEmpty(code))) {
            Toast.makeText(activity, MResource.getIdByName(activity, "string", "content_can_not_be_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.startSpinning();
        // The area is the text currently shown in tv_are, trimmed, and it goes to both requests.
        String area = areaText.getText().toString().trim();
        if (getCode) {
            ConfigManager.getInstance().getPhoneCode(activity, sdkUid, phone, area, this);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("sdkuid", sdkUid);
            params.put("area", area);
            params.put("phone", phone);
            params.put("code", code);
            HttpUtil.request(GameConfig.getInstance(activity).getBaseUrl() + "sdk/phone/edit", params,
                    new EditAnswer(new EditPhoneCallback(this)));
        }
    }

    final void hideProgress() {
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Answer of the code request: the server's message is shown.
     */
    @Override
    public void onResponse(String response, int id) {
        hideProgress();
        try {
            // A body that is not JSON falls through to onError with a null call, so the user sees
            // the same link_error toast as on a network failure.
            Toast.makeText(activity, new JSONObject(response).optString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            onError(null, e, id);
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        hideProgress();
        Toast.makeText(activity, MResource.getIdByName(activity, "string", "link_error"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the edit answer for an EditPhoneListener: status "1" is success with the code.
     */
    static class EditAnswer implements HttpCallback {
        final EditPhoneListener listener;

        EditAnswer(EditPhoneListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(String response, int id) {
            try {
                JSONObject jo = new JSONObject(response);
                // The status is compared as a string. optString returns "" for a missing key, so
                // an answer without a status counts as a failure.
                if ("1".equals(jo.optString("status"))) {
                    listener.success(jo.optString("code"));
                } else {
                    listener.onFailure(jo.optString("message"));
                }
            } catch (JSONException e) {
                // An unparseable answer reports the parser's message as the failure text.
                listener.onFailure(e.getMessage());
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            listener.onFailure(e.getMessage());
        }
    }
}
