// Stand-in for okhttputils' BitmapCallback (that library is not on Maven Central): the answer of
// an OkHttpUtils request decoded as a Bitmap, delivered on the main thread.
package com.zhy.http.okhttp.callback;

import android.graphics.Bitmap;

import okhttp3.Call;

public abstract class BitmapCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(Bitmap bitmap, int id);
}
