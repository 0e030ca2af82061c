package com.zalbezo.gp.push;

import android.content.Context;

/**
 * Push side of the SDK. context is the application context, set when the SDK starts.
 */
public class FcmPush {
    public static Context context;
}
