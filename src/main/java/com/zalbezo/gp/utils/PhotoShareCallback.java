/*
 * Receives a downloaded bitmap and hands it, with the Facebook callback, to
 * FacebookShare.sharePhoto. A failed download reaches that same callback as a FacebookException
 * built from the exception's message.
 */
package com.zalbezo.gp.utils;

import android.graphics.Bitmap;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.zhy.http.okhttp.callback.BitmapCallback;

import okhttp3.Call;

class PhotoShareCallback extends BitmapCallback {
   PhotoShareCallback(FacebookShare share, FacebookCallback callback) {
      this.share = share;
      this.callback = callback;
   }

   /**
    * A failed download is passed to the share callback's onError.
    */
   @Override
   public void onError(Call call, Exception e, int id) {
      this.callback.onError(new FacebookException(e.getMessage()));
   }

   @Override
   public void onResponse(Bitmap bitmap, int id) {
      LogUtil.d("=======" + bitmap);
      this.share.sharePhoto(bitmap, this.callback);
   }

   final FacebookCallback callback;
   final FacebookShare share;
}
