/*
 * Handles the float menu's account item: it hides the "new" dot, clears the layout's new state,
 * opens the "account" page and reports the tap to the layout.
 */
package com.zalbezo.gp.floats;

import android.view.View;
import android.widget.ImageView;

/**
 * Opens the user's account page and clears the "new" dot.
 */
class FloatAccountClickListener implements View.OnClickListener {

    final FloatLayout layout;

    final ImageView newPoint;

    FloatAccountClickListener(FloatLayout floatLayout, ImageView newPoint) {
        layout = floatLayout;
        this.newPoint = newPoint;
    }

    @Override
    public void onClick(View view) {
        newPoint.setVisibility(View.GONE);
        layout.clearNew();
        FloatDefaultClickListener.openPage(layout, "account");
        layout.onMenuClick(view);
    }
}
