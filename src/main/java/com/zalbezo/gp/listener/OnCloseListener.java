/*
 * A single close callback, which FloatWebLayout.dismiss calls when one is set.
 */
package com.zalbezo.gp.listener;

public interface OnCloseListener {
    void onClose();
}
