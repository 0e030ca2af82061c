/*
 * Shares a photo through Facebook's ShareDialog. The URL variant downloads the image through
 * OkHttpUtils with a PhotoShareCallback. The Bitmap variant builds photo content and shows a
 * dialog whose result goes to the caller's FacebookCallback through this instance's
 * CallbackManager.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 * Shares a photo through Facebook's share dialog.
 */
public class FacebookShare {

    final Activity activity;

    /**
     * The Facebook SDK delivers the share result only when the activity's onActivityResult is
     * passed to this manager.
     */
    final CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookShare(Activity activity) {
        this.activity = activity;
    }

    /**
     * Downloads the image at url, then shares it (PhotoShareCallback).
     */
    public void sharePhoto(String url, FacebookCallback callback) {
        // PhotoShareCallback receives this instance and the caller's callback along with the
        // download.
        OkHttpUtils.get().url(url).build().execute(new PhotoShareCallback(this, callback));
    }

    /**
     * FacebookCallback is taken as a raw type, hence the unchecked suppression when it is
     * registered.
     */
    @SuppressWarnings("unchecked")
    public void sharePhoto(Bitmap bitmap, FacebookCallback callback) {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        // A new dialog is created for each share, and all of them are registered with the same
        // manager.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, callback);
        shareDialog.show(content);
    }
}
