package com.yanzhenjie.permission;

import android.content.Context;

/**
 * Stand-in for AndPermission's Rationale: explains a request before it goes on through the executor.
 */
public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
