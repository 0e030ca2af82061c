package com.zalbezo.gp.utils;

import android.graphics.Bitmap;

import com.facebook.FacebookCallback;
import com.zhy.http.okhttp.callback.BitmapCallback;

import okhttp3.Call;

/**
 * Downloads an image and passes it to FacebookShare.sharePhoto together with the caller's
 * callback.
 */
class PhotoShareCallback extends BitmapCallback {
   PhotoShareCallback(FacebookShare share, FacebookCallback callback) {
      this.share = share;
      this.callback = callback;
   }

   /**
    * A failed download is ignored, and the share callback is never invoked.
    */
   @Override
   public void onError(Call call, Exception e, int id) {
   }

   @Override
   public void onResponse(Bitmap bitmap, int id) {
      LogUtil.d("=======" + bitmap);
      this.share.sharePhoto(bitmap, this.callback);
   }

   final FacebookCallback callback;
   final FacebookShare share;
}
