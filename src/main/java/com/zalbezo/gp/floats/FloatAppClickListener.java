/*
 * Opens the "app" page for the float's role and reports the tap to the layout.
 */
package com.zalbezo.gp.floats;

import android.view.View;

/**
 * Opens the server's "app" page.
 */
class FloatAppClickListener implements View.OnClickListener {

    final FloatLayout layout;

    FloatAppClickListener(FloatLayout floatLayout) {
        layout = floatLayout;
    }

    @Override
    public void onClick(View view) {
        FloatDefaultClickListener.openPage(layout, "app");
        layout.onMenuClick(view);
    }
}
