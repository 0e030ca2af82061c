/*
 * Builds and shows a full-screen dialog where the player enters a phone number, an area code
 * picked from a list, and a verification code, then binds that phone to the account. Each
 * constructor keeps one listener, wires every view in initDialog (which shows the dialog at once)
 * and then reads the game id and client secret from GameConfig. All taps go through a single
 * onClick, which tells views apart by resource id. It either asks ConfigManager for a code or
 * submits the binding, starting the spinner with showProgress before each request; hideProgress is
 * the matching stop and is visible within the package.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.config.ConfigManager;
import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.listener.DialogShowListener;
import com.zalbezo.gp.listener.OnBindPhoneListener;
import com.zalbezo.gp.utils.ClickUtil;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

public class BindPhoneDialog implements View.OnClickListener {

    Activity activity;
    Dialog dialog;


    private String clientSecret;

    private String gameId;


    private String serverId;

    private String roleId;
    private EditText phoneInput;
    private EditText codeInput;
    TextView areaText;
    private RelativeLayout areaLayout;
    private TextView clearPhoneButton;
    private TextView clearCodeButton;
    private TextView okButton;
    private TextView getCodeButton;
    private ImageView backButton;
    private ProgressWheel progressWheel;
    /**
     * SharedPreferences key whose stored value is read at submit time and sent as the token
     * argument of bindPhone, with an empty string when nothing is stored.
     */
    static String imTokenKey = "IMTODEN";
    private static String imCodeKey = "IMCODE";
    String sdkUid;
    OnBindPhoneListener bindListener;
    DialogShowListener dialogShowListener;

    TextView cityText;


    /**
     * When the listener is null the constructor returns before activity or dialog is set, so no
     * dialog is built or shown and the object is left without views.
     */
    public BindPhoneDialog(Activity activity, String serverId, String roleId, String sdkUid, OnBindPhoneListener onBindPhoneListener) {
        bindListener = onBindPhoneListener;
        if (bindListener == null) {
            LogUtil.d("onRegistListener 监听失败");
            return;
        }
        this.activity = activity;
        this.sdkUid = sdkUid;
        this.serverId = serverId;
        this.roleId = roleId;
        initDialog();
        loadGameInfo();
    }
    /**
     * Same steps as the other constructor but keeps a DialogShowListener instead. Each instance
     * has only one of the two listener fields set, which is why the back branch of onClick checks
     * both for null.
     */
    public BindPhoneDialog(Activity activity, String serverId, String roleId, String sdkUid, DialogShowListener onDialogShowListener) {

        dialogShowListener = onDialogShowListener;
        if (dialogShowListener == null) {
            LogUtil.d("onRegistListener 监听失败");
            return;
        }
        this.activity = activity;
        this.sdkUid = sdkUid;
        this.serverId = serverId;
        this.roleId = roleId;
        initDialog();
        loadGameInfo();
    }

    /**
     * 加载游戏参数
     */
    public void loadGameInfo() {
        gameId = GameConfig.getInstance(activity).gameId;
        clientSecret = GameConfig.getInstance(activity).clientSecret;
        LogUtil.d("GAME_ID:" + gameId);
    }


    /**
     * Every id is looked up by name through MResource, so the layout and its view names must exist
     * in the host's resources. The soft-input flags keep the keyboard hidden when the dialog opens
     * and resize the window when the keyboard appears.
     */
    public void initDialog() {

        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Android requires requestWindowFeature to run before setContentView; calling it
        // afterwards throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_imphone_layout"));

        progressWheel = dialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));
        areaLayout = dialog.findViewById(MResource.getIdByName(activity, "id", "et_are"));
        phoneInput = dialog.findViewById(MResource.getIdByName(activity, "id", "et_phone"));
        codeInput = dialog.findViewById(MResource.getIdByName(activity, "id", "et_code"));
        getCodeButton = dialog.findViewById(MResource.getIdByName(activity, "id", "im_getcode"));
        okButton = dialog.findViewById(MResource.getIdByName(activity, "id", "im_ok"));
        backButton = dialog.findViewById(MResource.getIdByName(activity, "id", "im_phone_back"));

        areaText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_are"));
        cityText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_imphonecity"));
        clearCodeButton = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_clean2"));
        clearPhoneButton = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_clean1"));
        // All six clickable views share this object as their listener, and onClick separates them
        // by comparing ids.
        areaLayout.setOnClickListener(this);
        clearCodeButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // The dialog is shown from inside the constructor, so creating the object is enough to
        // display it.
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "im_ok")) {
            // When ClickUtil.isFastClick reports true for this button's id, the tap is dropped and
            // no toast or request follows.
            if (ClickUtil.isFastClick(v.getId())) return;

            // Emptiness is checked after trimming, so input made only of spaces is refused.
            if (ZalbeZoUtil.isNullOrEmpty(phoneInput.getText().toString().trim()) || ZalbeZoUtil.isNullOrEmpty(codeInput.getText().toString().trim())) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "content_can_not_be_empty"), Toast.LENGTH_SHORT).show();
            } else {
                // The bound flag lives in SpUtil under the user id with "bind" appended. For
                // example, uid "123" reads key "123bind", with false when absent. A true value
                // only shows a toast and sends nothing.
                Boolean bind = (Boolean) SpUtil.get(activity, sdkUid + "bind", false);
                if (bind) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_binded"), Toast.LENGTH_SHORT).show();
                } else {
                    showProgress();
                    // Every field is trimmed again at send time, so the values sent match what
                    // passed the emptiness check.
                    ConfigManager.getInstance().bindPhone(activity, serverId, roleId, sdkUid, areaText.getText().toString().trim(), phoneInput.getText().toString().trim(), (String) SpUtil.get(activity, imTokenKey, ""), codeInput.getText().toString().trim(), new PhoneBindCallback(this));
                }

            }

        } else if (v.getId() == MResource.getIdByName(activity, "id", "im_getcode")) {
            if (ClickUtil.isFastClick(v.getId())) return;
            // Asking for a code needs only the phone number; the code field is not checked on this
            // path.
            if (ZalbeZoUtil.isNullOrEmpty(phoneInput.getText().toString().trim())) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "content_can_not_be_empty"), Toast.LENGTH_SHORT).show();
            } else {
                Boolean bind = (Boolean) SpUtil.get(activity, sdkUid + "bind", false);
                if (bind) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_binded"), Toast.LENGTH_SHORT).show();
                } else {
                    showProgress();

                    ConfigManager.getInstance().getPhoneCode(activity, sdkUid, phoneInput.getText().toString().trim(), areaText.getText().toString().trim(), new GetCodeCallback(this));
                }

            }
        } else if (v.getId() == MResource.getIdByName(activity, "id", "im_phone_back")) {
            // The dialog is dismissed before the listener is told. A bind listener receives faile
            // with "401" and "cancel", so a back press is reported as a failure, not a silent
            // close.
            dialog.dismiss();
            if (dialogShowListener != null) {
                dialogShowListener.onDismiss();
            }

            if (bindListener != null) {
                bindListener.faile("401", "cancel");
            }
        } else if (v.getId() == MResource.getIdByName(activity, "id", "et_are")) {
            // The picker gets a callback wrapping this dialog, so the chosen area can reach the
            // package-visible area field.
            new AreaPickerDialog(activity, new AreaSelectCallback(this));
        } else if (v.getId() == MResource.getIdByName(activity, "id", "tv_clean2")) {
            codeInput.setText("");
        } else if (v.getId() == MResource.getIdByName(activity, "id", "tv_clean1")) {
            phoneInput.setText("");
        }

    }




    /**
     * Both progress methods skip the work when the wheel view was not found in the layout.
     */
    private void showProgress() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.startSpinning();
        }
    }

    final void hideProgress() {
        if (progressWheel != null) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }

}
