/*
 * Logs in with an Eyou account and password. The constructor pre-fills the stored account. When
 * LoginDialog.isEyouLogin is set, it consumes the flag and logs in straight away without showing
 * the form; otherwise it shows the form. login checks the inputs, stores them, and posts them to
 * "sdk/login/eyou" with a LoginResultCallback holding this dialog and the listener. The "other"
 * link closes this dialog and hands control back through Callback.onShow.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.ClickUtil;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;
import com.zalbezo.gp.utils.ZalbeZoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Eyou account login: account and password sent to the SDK's server. With LoginDialog.isEyouLogin
 * set, the stored account logs in without showing the dialog first.
 */
public class EyouLoginDialog implements View.OnClickListener {

    /**
     * Takes the user to the other ways to log in.
     */
    public interface Callback {
        void onShow();
    }

    final Activity activity;
    final Dialog dialog;
    final OnLoginListener listener;
    final Callback callback;
    private final EditText accountInput;
    private final EditText passwordInput;

    public EyouLoginDialog(Activity activity, OnLoginListener listener, Callback callback) {
        this.activity = activity;
        this.listener = listener;
        this.callback = callback;
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so the back key does not close it; the user leaves only
        // through the "other" link or a login.
        dialog.setCancelable(false);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_eyou_login"));
        accountInput = dialog.findViewById(MResource.getIdByName(activity, "id", "et_eyou_account"));
        passwordInput = dialog.findViewById(MResource.getIdByName(activity, "id", "et_eyou_password"));
        dialog.findViewById(MResource.getIdByName(activity, "id", "btn_eyou_login")).setOnClickListener(this);
        dialog.findViewById(MResource.getIdByName(activity, "id", "tv_eyou_other")).setOnClickListener(this);
        accountInput.setText((String) SpUtil.get(activity, "eyouAccount", ""));
        if (LoginDialog.isEyouLogin) {
            // The flag is cleared before logging in, so the next EyouLoginDialog shows its form
            // unless the flag is set again.
            LoginDialog.isEyouLogin = false;
            passwordInput.setText((String) SpUtil.get(activity, "eyouPassword", ""));
            // On this path the dialog stays hidden, unless login finds an empty field and shows
            // it.
            login();
        } else {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "btn_eyou_login")) {
            // Only the login button is guarded against fast repeat clicks; the "other" link always
            // works.
            if (ClickUtil.isFastClick(v.getId())) return;
            login();
        } else {
            dialog.dismiss();
            callback.onShow();
        }
    }

    private void login() {
        String account = accountInput.getText().toString().trim();
        // The password is not trimmed, unlike the account, so leading or trailing spaces are part
        // of it.
        String password = passwordInput.getText().toString();
        if (ZalbeZoUtil.isNullOrEmpty(account) || ZalbeZoUtil.isNullOrEmpty(password)) {
            // Showing the dialog here makes an auto login with empty stored values fall back to
            // the visible form.
            dialog.show();
            Toast.makeText(activity, MResource.getIdByName(activity, "string", "content_can_not_be_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept for the next auto login, which "isEyouLogin" allows once this login succeeds.
        SpUtil.put(activity, "eyouAccount", account);
        SpUtil.put(activity, "eyouPassword", password);
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // The key "isEyouLogin" and the dialog are passed to LoginResultCallback, which handles
        // the server's answer.
        HttpUtil.request(GameConfig.getInstance(activity).getBaseUrl() + "sdk/login/eyou", params, new LoginResultCallback(activity, dialog, listener, "isEyouLogin"));
    }
}
