package com.zalbezo.gp.ui;

import android.app.Activity;
import android.content.Intent;

import com.zalbezo.gp.utils.LogUtil;

/**
 * Receives the results that reach EyouSDK.onActivityResult after its own handlers. The pages the
 * SDK opens (permission settings, Google sign-in and purchase) are handled there, so only the
 * outcome is logged here.
 */
public class ActivityResultHandler {

    private final Activity activity;

    public ActivityResultHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(activity.getClass().getSimpleName() + " result " + requestCode + " ok " + (data != null ? data.getExtras() : null));
    }

    public static void onCanceled() {
        LogUtil.d("result canceled");
    }
}
