/*
 * Handles the float menu's contact item: it hides the dot, clears the layout's new state and opens
 * customer service for the float's server, role and user.
 */
package com.zalbezo.gp.floats;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalbezo.gp.EyouSDK;

/**
 * Opens customer service as EyouSDK.showIM does and clears the "new" dot.
 */
class FloatContactClickListener implements View.OnClickListener {

    final FloatLayout layout;

    final ImageView contactPoint;

    final RelativeLayout contactView;

    FloatContactClickListener(FloatLayout floatLayout, ImageView contactPoint, RelativeLayout contactView) {
        layout = floatLayout;
        this.contactPoint = contactPoint;
        this.contactView = contactView;
    }

    @Override
    public void onClick(View view) {
        contactPoint.setVisibility(View.GONE);
        layout.clearNew();
        EyouSDK.getInstance().showIM(layout.serverId, layout.roleId, layout.sdkUid);
        // The layout is given the contact item's container view, not the view that received the
        // click.
        layout.onMenuClick(contactView);
    }
}
