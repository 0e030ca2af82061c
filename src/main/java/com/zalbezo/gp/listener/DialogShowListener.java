/*
 * A single no-argument callback, onDismiss, for whoever implements it.
 */
package com.zalbezo.gp.listener;

public interface DialogShowListener {
    void onDismiss();
}
