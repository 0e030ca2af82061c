/*
 * On click, builds the "share" page URL with FloatDefaultClickListener.pageUrl and hands it to
 * FacebookShare.sharePhoto, with this object as the result callback. The click then goes to
 * onMenuClick without waiting for the share. The three FacebookCallback methods only write a debug
 * log, so no share result reaches the game.
 */
package com.zalbezo.gp.floats;

import android.view.View;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.zalbezo.gp.utils.FacebookShare;
import com.zalbezo.gp.utils.LogUtil;

/**
 * Shares the server's share image for the role on Facebook.
 */
class FloatShareClickListener implements View.OnClickListener, FacebookCallback<Object> {

    final FloatLayout layout;

    FloatShareClickListener(FloatLayout floatLayout) {
        layout = floatLayout;
    }

    @Override
    public void onClick(View view) {
        new FacebookShare(layout.activity).sharePhoto(FloatDefaultClickListener.pageUrl(layout, "share"), this);
        layout.onMenuClick(view);
    }

    @Override
    public void onSuccess(Object result) {
        LogUtil.d("facebook share done");
    }

    @Override
    public void onCancel() {
        LogUtil.d("facebook share cancelled");
    }

    @Override
    public void onError(FacebookException error) {
        LogUtil.d("facebook share failed " + error.getMessage());
    }
}
