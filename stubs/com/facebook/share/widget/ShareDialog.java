// Stand-in for the Facebook SDK's ShareDialog (Facebook itself is not reached): show() puts the
// first photo in a dialog; "Share" reports onSuccess (with no post id), "Cancel" onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    private final Activity activity;

    private FacebookCallback callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public void show(SharePhotoContent content) {
        ImageView image = new ImageView(activity);
        image.setImageBitmap(content.getPhotos().get(0).getBitmap());
        new AlertDialog.Builder(activity)
                .setTitle("Share to Facebook")
                .setView(image)
                .setPositiveButton("Share", (dialog, which) -> callback.onSuccess(null))
                .setNegativeButton("Cancel", (dialog, which) -> callback.onCancel())
                .show();
    }
}
