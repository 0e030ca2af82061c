/*
 * On click, opens the "setting" page through FloatDefaultClickListener.openPage and then passes
 * the click on to FloatLayout.onMenuClick.
 */
package com.zalbezo.gp.floats;

import android.view.View;

/**
 * Opens the server's "setting" page.
 */
class FloatSettingClickListener implements View.OnClickListener {

    final FloatLayout layout;

    FloatSettingClickListener(FloatLayout floatLayout) {
        layout = floatLayout;
    }

    @Override
    public void onClick(View view) {
        FloatDefaultClickListener.openPage(layout, "setting");
        layout.onMenuClick(view);
    }
}
