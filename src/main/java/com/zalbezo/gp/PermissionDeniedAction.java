/*
 * Handles denied permissions: it always reports failure to the listener first, then shows the
 * SDK's settings dialog when any permission is permanently denied, or otherwise a reason dialog on
 * the SDK's static activity. The reason dialog is stored on the SDK so its button handler can
 * close it.
 */
package com.zalbezo.gp;

import android.support.annotation.NonNull;

import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.ui.MaterialDialog;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

class PermissionDeniedAction implements Action<List<String>> {
    final EyouSDK sdk;
    final OnPermissionListener listener;

    PermissionDeniedAction(EyouSDK sdk, OnPermissionListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void onAction(@NonNull List<String> permissions) {
        LogUtil.d("permissions" + permissions);
        // listener is used without a null check, so it must be non-null.
        listener.onFail();
        // 权限被永久拒绝时引导用户去设置页
        if (AndPermission.hasAlwaysDeniedPermission(EyouSDK.mActivity, permissions)) {
            sdk.showSettingDialog(EyouSDK.mActivity, permissions, listener);

        } else {
            // Kept in sdk.mReasonDialog so the positive button's handler can dismiss this same
            // instance later.
            sdk.mReasonDialog = new MaterialDialog(EyouSDK.mActivity)
                    .setTitle(EyouSDK.mActivity.getString(MResource.getIdByName(EyouSDK.mActivity, "string", "permission_directions")))
                    .setMessage(EyouSDK.mActivity.getString(MResource.getIdByName(EyouSDK.mActivity, "string", "permission_reason")))
                    .setPositiveButton(EyouSDK.mActivity.getString(MResource.getIdByName(EyouSDK.mActivity, "string", "permission_resume")), new PermissionDialogDismissListener(this));
            sdk.mReasonDialog.show();
        }
    }
}
