/*
 * Two no-argument callbacks reporting a Google payment's success or failure.
 */
package com.zalbezo.gp.listener;

public interface GooglePayListener {
    void onSuccess();

    void onFailure();
}
