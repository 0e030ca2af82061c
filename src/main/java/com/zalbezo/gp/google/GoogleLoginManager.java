/*
 * Keeps one lazily created instance holding at most one waiting GoogleLoginCallback. signIn stores
 * the callback and starts the sign-in intent of the given client, or of the client built by init
 * when none is given. onActivityResult ignores other request codes and clears the stored callback
 * before reporting. It then passes on either the account id and email or the task's error message.
 */
package com.zalbezo.gp.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.zalbezo.gp.google.listener.GoogleLoginCallback;
import com.zalbezo.gp.utils.LogUtil;

/**
 * Starts the Google sign-in page for request code 9001 and hands its result, which reaches
 * EyouSDK.onActivityResult, to the waiting GoogleLoginCallback.
 */
public class GoogleLoginManager {
    public static final int RC_SIGN_IN = 9001;

    private static GoogleLoginManager instance;

    private GoogleSignInClient defaultClient;
    private GoogleLoginCallback callback;

    public static GoogleLoginManager getInstance() {
        if (instance == null) {
            instance = new GoogleLoginManager();
        }
        return instance;
    }

    /**
     * Builds the client used while EyouSDK.initGoogleLogin has not built one.
     */
    public void init(Context context) {
        // The context is cast to Activity, so init needs an Activity. The options request the id
        // and email that onActivityResult reads back.
        defaultClient = GoogleSignIn.getClient((Activity) context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .build());
    }

    public void signIn(Activity activity, GoogleSignInClient client, GoogleLoginCallback callback) {
        // A new signIn replaces any callback still waiting, so only the latest caller hears the
        // result.
        this.callback = callback;
        activity.startActivityForResult((client != null ? client : defaultClient).getSignInIntent(), RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN || callback == null) {
            return;
        }
        // The callback is cleared before the result is read, so a repeated result for the same
        // request finds none and returns.
        GoogleLoginCallback waiting = callback;
        callback = null;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // The task built from the result intent is already complete, so it can be checked at once
        // without a listener.
        if (task.isSuccessful()) {
            LogUtil.d("google login " + task.getResult().getId());
            waiting.onSuccess(task.getResult().getId(), task.getResult().getEmail());
        } else {
            waiting.onError(task.getException().getMessage());
        }
    }
}
