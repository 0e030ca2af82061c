/*
 * A single instance is created on the first getInstance call. init copies the device's ANDROID_ID
 * into preferences under "android_device_id". onActivityResult logs the request and result codes
 * and forwards each activity result to the shared Facebook CallbackManager.
 */
package com.zalbezo.gp.module;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.CallbackManager;

import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.SpUtil;

/**
 * Start-up set-up of the SDK's modules: keeps the device id that the pay flows send as "hdid".
 * The Facebook login's page answers through callbackManager.
 */
public class SdkModules {
    public final CallbackManager callbackManager = CallbackManager.Factory.create();
    private static SdkModules instance = null;

    public static SdkModules getInstance() {
        if (instance == null) {
            synchronized (SdkModules.class) {
                if (instance == null) {
                    instance = new SdkModules();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null nothing is written, so a value stored on an earlier run stays in
        // place.
        if (deviceId != null) {
            SpUtil.put(context, "android_device_id", deviceId);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("SdkModules onActivityResult " + requestCode + " " + resultCode);
        // Every request code is forwarded, and the CallbackManager picks out the results that
        // belong to Facebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
