/*
 * Login outcome: the SDK user id and token, or a failure message.
 */
package com.zalbezo.gp.listener;

public interface OnLoginListener {
    void onLoginSuccess(String sdkUid, String token);

    void onLoginFailed(String message);
}
