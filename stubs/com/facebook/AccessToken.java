// Stand-in for the Facebook SDK's com.facebook.AccessToken. Facebook's servers are not rebuilt:
// the token keeps the profile ("user_id", "name", "email") that the login result carried, and
// GraphRequest answers from it.
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    private static AccessToken current;

    final Bundle profile;

    public AccessToken(Bundle profile) {
        this.profile = profile;
    }

    public String getUserId() {
        return profile.getString("user_id");
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
