/*
 * The first login screen offers Facebook, Google and the Eyou account. Every button first hides
 * the dialog. Facebook registers a result callback, asks for "public_profile" and "email", and on
 * success fetches the user with FacebookUserCallback; facebookLogin posts the id, name and email
 * to "sdk/login/facebook". Google goes through GoogleLoginManager.signIn with a
 * GoogleAccountCallback. The Eyou button opens EyouLoginDialog with this object as its way back.
 * activity and dialog are static, so GoogleBindCallback can reach the current login dialog.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.google.GoogleLoginManager;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.module.SdkModules;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Login dialog offering Facebook, Google and the Eyou account. Constructing it shows it; while a
 * sign-in page is open it is hidden, and a failed login shows it again.
 */
public class LoginDialog implements View.OnClickListener, EyouLoginDialog.Callback {
    /**
     * Each new LoginDialog overwrites both static fields, so they always point at the most
     * recently built dialog.
     */
    public static Activity activity;
    public static Dialog dialog;
    /**
     * Set before an EyouLoginDialog is built: true makes it log in with the stored account.
     */
    public static boolean isEyouLogin = false;

    String clientSecret;
    final OnLoginListener listener;
    private final GoogleSignInClient googleSignInClient;

    public LoginDialog(Activity activity, OnLoginListener listener, GoogleSignInClient googleSignInClient) {
        LoginDialog.activity = activity;
        this.listener = listener;
        this.googleSignInClient = googleSignInClient;
        clientSecret = GameConfig.getInstance(activity).clientSecret;

        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so the back key does not close it and the user must pick
        // a login way.
        dialog.setCancelable(false);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_login"));
        dialog.findViewById(MResource.getIdByName(activity, "id", "btn_login_facebook")).setOnClickListener(this);
        dialog.findViewById(MResource.getIdByName(activity, "id", "btn_login_google")).setOnClickListener(this);
        dialog.findViewById(MResource.getIdByName(activity, "id", "btn_login_eyou")).setOnClickListener(this);
        dialog.show();
    }

    /**
     * With true the dialog is hidden, so the login that follows runs without it on screen.
     */
    public void setAutoLogin(boolean isAutoLogin) {
        if (isAutoLogin) {
            // hide, not dismiss, keeps the dialog alive, so onShow and signInFailed can bring it
            // back.
            dialog.hide();
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is hidden for every button before branching, so the sign-in page or the Eyou
        // dialog takes its place on screen.
        dialog.hide();
        if (v.getId() == MResource.getIdByName(activity, "id", "btn_login_facebook")) {
            loginWithFacebook();
        } else if (v.getId() == MResource.getIdByName(activity, "id", "btn_login_google")) {
            loginWithGoogle();
        } else {
            // Clearing the flag makes the Eyou dialog opened from here show its form instead of
            // logging in automatically.
            isEyouLogin = false;
            new EyouLoginDialog(activity, listener, this);
        }
    }

    /**
     * Back from EyouLoginDialog to the other ways.
     */
    @Override
    public void onShow() {
        dialog.show();
    }

    public void loginWithFacebook() {
        // The callback is registered with SdkModules' callbackManager before
        // logInWithReadPermissions starts, so the login result has a receiver. A new callback is
        // registered on every call.
        LoginManager.getInstance().registerCallback(SdkModules.getInstance().callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the access token is used; the profile request runs asynchronously, and
                // FacebookUserCallback receives this dialog.
                GraphRequest.newMeRequest(loginResult.getAccessToken(), new FacebookUserCallback(LoginDialog.this)).executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login is treated like an error: the dialog comes back with
                // the link_error toast.
                signInFailed("cancel");
            }

            @Override
            public void onError(FacebookException error) {
                signInFailed(error.getMessage());
            }
        });
        // The email permission may be refused, and then facebookLogin sends an empty "email".
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void loginWithGoogle() {
        GoogleLoginManager.getInstance().signIn(activity, googleSignInClient, new GoogleAccountCallback(this));
    }

    /**
     * Logs the Facebook user in on the SDK's server.
     */
    public void facebookLogin(JSONObject user) {
        Map<String, String> params = new HashMap<>();
        // optString turns any missing field into "", so the request always carries all three keys.
        params.put("accid", user.optString("id"));
        params.put("name", user.optString("name"));
        params.put("email", user.optString("email"));
        HttpUtil.request(GameConfig.getInstance(activity).getBaseUrl() + "sdk/login/facebook", params, new LoginResultCallback(activity, dialog, listener, "isFacebookLogin"));
    }

    private void signInFailed(String error) {
        LogUtil.d("facebook login failed: " + error);
        // The dialog is shown again so the user can choose another way to log in.
        dialog.show();
        Toast.makeText(activity, MResource.getIdByName(activity, "string", "link_error"), Toast.LENGTH_SHORT).show();
    }
}
