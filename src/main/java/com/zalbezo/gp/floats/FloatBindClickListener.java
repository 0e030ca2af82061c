package com.zalbezo.gp.floats;

import android.view.View;

import com.zalbezo.gp.listener.DialogShowListener;
import com.zalbezo.gp.ui.BindPhoneDialog;
import com.zalbezo.gp.ui.EditPhoneDialog;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.SpUtil;

/**
 * Opens the phone-binding dialog for the float's role (shown to guest accounts), or the phone
 * edit dialog once a phone is bound.
 */
class FloatBindClickListener implements View.OnClickListener, DialogShowListener {

    final FloatLayout layout;

    FloatBindClickListener(FloatLayout floatLayout) {
        layout = floatLayout;
    }

    @Override
    public void onClick(View view) {
        if ((Boolean) SpUtil.get(layout.activity, layout.sdkUid + "bind", false)) {
            new EditPhoneDialog(layout.activity, layout.sdkUid, this);
        } else {
            new BindPhoneDialog(layout.activity, layout.serverId, layout.roleId, layout.sdkUid, this);
        }
        layout.onMenuClick(view);
    }

    @Override
    public void onDismiss() {
        LogUtil.d("float bind dialog closed");
    }
}
