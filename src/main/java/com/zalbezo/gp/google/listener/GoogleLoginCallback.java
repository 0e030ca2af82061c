/*
 * Google sign-in outcome: account id and email, or an error message.
 */
package com.zalbezo.gp.google.listener;

public interface GoogleLoginCallback {
    void onSuccess(String accid, String email);

    void onError(String error);
}
