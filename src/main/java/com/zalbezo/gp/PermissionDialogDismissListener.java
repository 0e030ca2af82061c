/*
 * Button handler that dismisses the reason dialog stored on the SDK, reached through the owning
 * denied-permission action.
 */
package com.zalbezo.gp;

import android.view.View;

class PermissionDialogDismissListener implements View.OnClickListener {
    final PermissionDeniedAction parent;

    PermissionDialogDismissListener(PermissionDeniedAction parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.sdk.mReasonDialog.dismiss();
    }
}
