/*
 * Pay verification callbacks: the raw server response, and a close notice.
 */
package com.zalbezo.gp.listener;

public interface PayVerifyCallback {
    void onClose();

    void onPayResult(String response);
}
