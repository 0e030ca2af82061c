/*
 * Sends form-encoded POSTs with one shared OkHttp client. It reads the body on OkHttp's background
 * thread and hands the result to the HttpCallback through a main-looper handler. A 2xx reply goes
 * to onResponse, while a non-2xx reply, a network failure or a failed body read goes to onError.
 * The id argument is always 0.
 */
package com.zalbezo.gp.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs to the SDK's server; the callback is answered on the main thread.
 */
public class HttpUtil {
    /**
     * One client is shared by every request, so connections and threads are pooled.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void request(String url, Map<String, String> params, final HttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is sent as an empty field. A null map sends an empty form.
                body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        LogUtil.d("request " + url + " " + params);
        // enqueue returns at once, and the callback methods below run on OkHttp's worker thread.
        client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final String text;
                final boolean ok = response.isSuccessful();
                final int code = response.code();
                try {
                    // Reading the body blocks, so it happens here on the worker thread rather than
                    // on the main thread.
                    text = response.body().string();
                } catch (IOException e) {
                    // A failed body read is reported the same way as a network failure.
                    onFailure(call, e);
                    return;
                } finally {
                    // The response is closed whether or not the read succeeded.
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onResponse(text, 0);
                        } else {
                            // For example, a 500 reply reaches onError with the message "HTTP 500
                            // " followed by the body.
                            callback.onError(call, new IOException("HTTP " + code + " " + text), 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Accepts a raw Map and forwards it to request through an unchecked cast.
     */
    public static void sendRequest(String url, Map params, HttpCallback callback) {
        request(url, (Map<String, String>) params, callback);
    }
}
