package com.zalbezo.gp.floats;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalbezo.gp.ui.GiftDialog;
import com.zalbezo.gp.utils.MResource;

/**
 * A tap on the float opens its menu beside the button (a second tap closes it); the idle timer
 * stops while it is open.
 */
class FloatDefaultClickListener implements FloatClickListener {

    final FloatLayout layout;

    FloatDefaultClickListener(FloatLayout floatLayout) {
        layout = floatLayout;
    }

    @Override
    public void onClick(View view) {
        // A tap while the menu is open closes it.
        if (layout.popupWindow != null) {
            layout.dismissPopup();
            return;
        }
        layout.stopTimer();
        layout.menuView = LayoutInflater.from(layout.activity).inflate(MResource.getIdByName(layout.activity, "layout", "float_menu"), null);
        layout.bindMenuItems();
        layout.popupWindow = new PopupWindow(layout.menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // On the right edge the menu opens to the button's left, else to its right.
        int x = layout.isRightSide ? location[0] - layout.menuView.getMeasuredWidth() : location[0] + view.getWidth();
        layout.popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, x, location[1]);
    }

    /**
     * The server's page for the float's role.
     */
    static String pageUrl(FloatLayout layout, String page) {
        return GiftDialog.pageUrl(layout.activity, page, layout.serverId, layout.roleId, layout.sdkUid, "");
    }

    static void openPage(FloatLayout layout, String page) {
        new GiftDialog(layout.activity, pageUrl(layout, page), null);
    }
}
