/*
 * Two no-argument callbacks for a permission request's success or failure.
 */
package com.zalbezo.gp.listener;

public interface OnPermissionListener {
    void onSuccess();

    void onFail();
}
