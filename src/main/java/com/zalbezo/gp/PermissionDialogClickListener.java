/*
 * Click handler that dismisses the SDK's mMaterialDialog and passes a request code chosen by the
 * first permission: 301 for camera, 302 for audio recording, 300 otherwise.
 */
package com.zalbezo.gp;

import android.Manifest;
import android.view.View;

import java.util.List;

class PermissionDialogClickListener implements View.OnClickListener {
    final EyouSDK sdk;
    final List permissions;

    PermissionDialogClickListener(EyouSDK sdk, List permissions) {
        this.sdk = sdk;
        this.permissions = permissions;
    }

    @Override
    public void onClick(View v) {
        sdk.mMaterialDialog.dismiss();
        // permissions must be non-empty, since get(0) throws on an empty list.
        if (permissions.get(0).equals(Manifest.permission.CAMERA)) {
            sdk.setPermission(301);
        } else if (permissions.get(0).equals(Manifest.permission.RECORD_AUDIO)) {
            sdk.setPermission(302);
        } else {
            sdk.setPermission(300);
        }
    }
}
