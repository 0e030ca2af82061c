// Stand-in for Google sign-in's GoogleSignInOptions: what the sign-in page is asked for (id, email).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Requests nothing here, whereas the SDK's DEFAULT_SIGN_IN already asks for the user id and
     * basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    boolean requestId;
    boolean requestEmail;

    public static final class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            options.requestId = base.requestId;
            options.requestEmail = base.requestEmail;
        }

        public Builder requestId() {
            options.requestId = true;
            return this;
        }

        public Builder requestEmail() {
            options.requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
