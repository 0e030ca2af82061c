package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the AndPermission library (not served by Maven Central). The request chain
 * with(activity).runtime().permission(..).onGranted(..).onDenied(..).start() reads the activity's
 * real permission state: all granted goes to onGranted, else the denied ones go to onDenied.
 * runtime().setting().start(code) opens the app's settings page for a result.
 */
public class AndPermission {
    private final Activity activity;
    private List<String> permissions = new ArrayList<>();
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    private AndPermission(Activity activity) {
        this.activity = activity;
    }

    public static AndPermission with(Activity activity) {
        return new AndPermission(activity);
    }

    public AndPermission runtime() {
        return this;
    }

    public AndPermission permission(String... permissions) {
        this.permissions = Arrays.asList(permissions);
        return this;
    }

    public AndPermission onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public AndPermission onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> refused = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                refused.add(p);
            }
        }
        if (refused.isEmpty()) {
            if (granted != null) {
                granted.onAction(permissions);
            }
        } else if (denied != null) {
            denied.onAction(refused);
        }
    }

    public AndPermission setting() {
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * True when one of the permissions is denied and the system would not explain it again.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> permissions) {
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(p)) {
                return true;
            }
        }
        return false;
    }
}
