/*
 * Sends a click on the menu's main button straight to FloatLayout.onMenuClick, passing the clicked
 * view along.
 */
package com.zalbezo.gp.floats;

import android.view.View;

/**
 * The menu's own button closes the menu.
 */
class FloatMainButtonClickListener implements View.OnClickListener {

    final FloatLayout layout;

    FloatMainButtonClickListener(FloatLayout floatLayout) {
        layout = floatLayout;
    }

    @Override
    public void onClick(View view) {
        layout.onMenuClick(view);
    }
}
