// Stand-in for Google sign-in's GoogleSignIn. The sign-in page answers with the result intent
// extras "id" and "email" of the account the user chose; a result without "id" (a cancel) fails.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return new Task<>(null, new Exception("12501: sign in cancelled"));
        }
        lastAccount = new GoogleSignInAccount(id, data.getStringExtra("email"));
        return new Task<>(lastAccount, null);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }
}
