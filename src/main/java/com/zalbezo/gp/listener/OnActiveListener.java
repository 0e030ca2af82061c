/*
 * Outcome callbacks: a result string on success, a message on failure.
 */
package com.zalbezo.gp.listener;

public interface OnActiveListener {
    void onSuccess(String result);

    void onFailure(String message);
}
