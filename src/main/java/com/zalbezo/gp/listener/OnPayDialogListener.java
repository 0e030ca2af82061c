/*
 * A single no-argument callback for when the pay dialog is dismissed.
 */
package com.zalbezo.gp.listener;

public interface OnPayDialogListener {
    void onDismiss();
}
