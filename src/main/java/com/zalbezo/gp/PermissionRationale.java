/*
 * Rationale step that hands control straight back to the request executor, so a previously refused
 * permission is asked for again with no extra UI.
 */
package com.zalbezo.gp;

import android.content.Context;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public final class PermissionRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
        // 这里直接执行请求，不向用户解释。
        executor.execute();
    }
}
