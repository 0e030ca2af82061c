/*
 * Builds a single-button message dialog from layout resources found by name through MResource, and
 * lets callers set its texts and button action through chained setters before show(). Only
 * dismiss(), usually called from the button's listener, closes the dialog.
 */
package com.zalbezo.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

/**
 * A small message dialog with a title, a message and one button. The button's listener decides
 * whether the dialog closes.
 */
public class MaterialDialog {

    /**
     * The views are looked up once in the constructor, so each setter only writes to views that
     * already exist.
     */
    private final Dialog dialog;
    private final TextView titleText;
    private final TextView messageText;
    private final TextView positiveButton;

    public MaterialDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot close the dialog, so the positive button's
        // listener has to call dismiss() itself.
        dialog.setCancelable(false);
        dialog.setContentView(MResource.getIdByName(context, "layout", "dialog_material_layout"));
        titleText = dialog.findViewById(MResource.getIdByName(context, "id", "tv_material_title"));
        messageText = dialog.findViewById(MResource.getIdByName(context, "id", "tv_material_message"));
        positiveButton = dialog.findViewById(MResource.getIdByName(context, "id", "tv_material_positive"));
    }

    /**
     * Each setter returns this, so a caller can write new
     * MaterialDialog(ctx).setTitle(t).setMessage(m).setPositiveButton(b, l).show().
     */
    public MaterialDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public MaterialDialog setMessage(String message) {
        messageText.setText(message);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
