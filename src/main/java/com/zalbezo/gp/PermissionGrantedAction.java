/*
 * Grant callback that reports success to the listener when permissions are granted; a null
 * listener is skipped, so the grant then triggers nothing.
 */
package com.zalbezo.gp;

import com.zalbezo.gp.listener.OnPermissionListener;
import com.yanzhenjie.permission.Action;

import java.util.List;

class PermissionGrantedAction implements Action<List<String>> {
    final EyouSDK sdk;
    final OnPermissionListener listener;

    PermissionGrantedAction(EyouSDK sdk, OnPermissionListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void onAction(List<String> permissions) {
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
