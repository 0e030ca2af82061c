package com.zalbezo.gp;

import android.content.Intent;

import com.zalbezo.gp.utils.LogUtil;

/**
 * Results of the app settings page that EyouSDK.setPermission opens with request code 300, 301
 * (camera) or 302 (microphone). The permission state is read afresh by the next requestPermission.
 */
public class EyouPermission {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= 300 && requestCode <= 302) {
            LogUtil.d("back from the permission settings: " + requestCode);
        }
    }
}
