package com.zalbezo.gp.floats;

import android.view.View;

import com.zalbezo.gp.listener.DialogShowListener;
import com.zalbezo.gp.ui.BindPhoneDialog;
import com.zalbezo.gp.utils.LogUtil;

/**
 * Opens the phone-binding dialog for the float's role (shown to guest accounts).
 */
class FloatBindClickListener implements View.OnClickListener, DialogShowListener {

    final FloatLayout layout;

    FloatBindClickListener(FloatLayout floatLayout) {
        layout = floatLayout;
    }

    @Override
    public void onClick(View view) {
        new BindPhoneDialog(layout.activity, layout.serverId, layout.roleId, layout.sdkUid, this);
        layout.onMenuClick(view);
    }

    @Override
    public void onDismiss() {
        LogUtil.d("float bind dialog closed");
    }
}
