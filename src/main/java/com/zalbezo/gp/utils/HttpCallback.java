package com.zalbezo.gp.utils;

import okhttp3.Call;

/**
 * Answer of an HttpUtil request, delivered on the main thread.
 */
public interface HttpCallback {
    void onResponse(String response, int id);

    void onError(Call call, Exception e, int id);
}
