/*
 * Opens the "cafe" page for the float's role and reports the tap to the layout.
 */
package com.zalbezo.gp.floats;

import android.view.View;

/**
 * Opens the server's "cafe" page.
 */
class FloatCafeClickListener implements View.OnClickListener {

    final FloatLayout layout;

    FloatCafeClickListener(FloatLayout floatLayout) {
        layout = floatLayout;
    }

    @Override
    public void onClick(View view) {
        FloatDefaultClickListener.openPage(layout, "cafe");
        layout.onMenuClick(view);
    }
}
