/*
 * Two no-argument callbacks reporting whether a payment succeeded or failed.
 */
package com.zalbezo.gp.listener;

public interface PayStatusCallback {
    void onPaySuccess();

    void onPayFailure();
}
