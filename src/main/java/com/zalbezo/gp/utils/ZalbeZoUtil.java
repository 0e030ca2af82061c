package com.zalbezo.gp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Small helpers of the SDK: strings, manifest data, store pages and the stored server switches.
 */
public class ZalbeZoUtil {
    private static ZalbeZoUtil instance = null;

    public static ZalbeZoUtil getInstance() {
        if (instance == null) {
            synchronized (ZalbeZoUtil.class) {
                if (instance == null) {
                    instance = new ZalbeZoUtil();
                }
            }
        }
        return instance;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A meta-data value of the host app's manifest, or null when there is none.
     */
    public static String getDatainfo(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The region of an ISO 4217 currency code: its first two letters, as "TW" for "TWD".
     */
    public static String getCurrencyCode(String currency) {
        if (currency == null || currency.length() < 2) {
            return "";
        }
        return currency.substring(0, 2).toUpperCase();
    }

    /**
     * Joins the params as key=value pairs sorted by key, separated by "&", values URL-encoded.
     */
    public static String spliceParam(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return sb.toString();
    }

    public void goGooglePlay(Context context, String packageName) {
        openStore(context, Uri.parse("market://details?id=" + packageName));
    }

    public void goOnestore(Context context) {
        openStore(context, Uri.parse("onestore://common/product/" + context.getPackageName()));
    }

    private void openStore(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A logout (false) forgets the stored Eyou password, so no later start logs in with it.
     */
    public void setAutoLoginStauts(Context context, boolean isAuto) {
        if (!isAuto) {
            SpUtil.put(context, "eyouPassword", "");
        }
    }

    public boolean isOpenMorePay(Context context) {
        return "1".equals(SpUtil.get(context, "morePay", "0"));
    }

    public boolean isTWDCurrency(Context context) {
        return "TWD".equals(SpUtil.get(context, "currency", ""));
    }

    public void clean() {
        instance = null;
    }
}
