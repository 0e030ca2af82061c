// Stand-in for okhttputils' OkHttpUtils, only its GET chain get().url(u).build().execute(cb)
// (GetBuilder and RequestCall are nested here). Downloads with okhttp3, decodes with
// BitmapFactory and answers on the main thread.
package com.zhy.http.okhttp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * Every callback gets id 0 because this GetBuilder has no id setter, whereas okhttputils
         * passes on the id set on its request builder.
         */
        public void execute(final BitmapCallback callback) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    mainHandler.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, code " + response.code());
                        }
                        final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                        mainHandler.post(() -> callback.onResponse(bitmap, 0));
                    } catch (final Exception e) {
                        mainHandler.post(() -> callback.onError(call, e, 0));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
