/*
 * FloatWebLayout.dismiss calls onClose after the close listener, when this listener is non-null.
 */
package com.zalbezo.gp.listener;

public interface OnIMCallListener {
    void onClose();
}
