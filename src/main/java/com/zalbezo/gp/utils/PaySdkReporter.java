/*
 * Builds tracking events as string maps and posts each one to the "sdk/track" path under
 * GameConfig's base URL. Each public method names an event and fills its fields through event,
 * roleEvent or payEvent, then hands the map to send, which adds the gameId and requests it through
 * HttpUtil. The reply or error is only logged, so callers get no result back. The singleton keeps
 * the application context from init, and send falls back to it when a caller passes a null
 * context, so init must run before any such call.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.Context;

import com.zalbezo.gp.config.GameConfig;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Sends the SDK's tracking events (level, online time, pay, push click) to the server's "sdk/track".
 */
public class PaySdkReporter {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PaySdkReporter instance = null;
    /**
     * Set only by init; holds the application context rather than the activity, and is read by
     * send only when the caller's context is null.
     */
    private Context context;

    /**
     * May run more than once; the last activity's application context replaces the earlier one.
     */
    public static void init(Activity activity) {
        getInstance().context = activity.getApplicationContext();
    }

    public static PaySdkReporter getInstance() {
        if (instance == null) {
            synchronized (PaySdkReporter.class) {
                if (instance == null) {
                    instance = new PaySdkReporter();
                }
            }
        }
        return instance;
    }

    public void levelTrack(Context context, String serverid, String roleid, String sdkuid, String username, String level) {
        send(context, roleEvent("level", serverid, roleid, sdkuid, username, level));
    }

    public void timeTrack(Context context, String serverid, String roleid, String sdkuid, String username, String level) {
        send(context, roleEvent("time", serverid, roleid, sdkuid, username, level));
    }

    /**
     * Unlike the payEvent methods, "pay_start" carries only the amount, with no key or channel.
     */
    public void trackPay(Context context, String amount) {
        Map<String, String> params = event("pay_start");
        params.put("amount", amount);
        send(context, params);
    }

    /**
     * reportPay, reportPurchase and report send the same key, amount and channel fields and differ
     * only in the event name: "pay", "purchase" or "paid".
     */
    public void reportPay(Context context, String key, String amount, String channel) {
        send(context, payEvent("pay", key, amount, channel));
    }

    public void reportPurchase(Context context, String key, String amount, String channel) {
        send(context, payEvent("purchase", key, amount, channel));
    }

    public void report(Context context, String key, String amount, String channel) {
        send(context, payEvent("paid", key, amount, channel));
    }

    /**
     * A launch from a push notification: its eTag is reported as the click.
     */
    public void handlePushClick(Activity activity) {
        Map<String, String> params = event("push_click");
        // When the launch intent has no "eTag" extra, getStringExtra returns null and null is put
        // as the tag.
        params.put("tag", activity.getIntent().getStringExtra("eTag"));
        send(activity, params);
    }

    /**
     * Each event gets a new map, so send can add gameId to it without touching another event's
     * fields.
     */
    private Map<String, String> event(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("event", name);
        return params;
    }

    private Map<String, String> roleEvent(String name, String serverid, String roleid, String sdkuid, String username, String level) {
        Map<String, String> params = event(name);
        params.put("serverid", serverid);
        params.put("roleid", roleid);
        params.put("sdkuid", sdkuid);
        params.put("username", username);
        params.put("level", level);
        return params;
    }

    private Map<String, String> payEvent(String name, String key, String amount, String channel) {
        Map<String, String> params = event(name);
        params.put("key", key);
        params.put("amount", amount);
        params.put("channel", channel);
        return params;
    }

    /**
     * Adds gameId to the given map in place; the map is always one built by event, so no caller's
     * map is changed.
     */
    private void send(Context context, final Map<String, String> params) {
        // For example, levelTrack(null, ...) falls back to the context that init stored.
        Context ctx = context != null ? context : this.context;
        params.put("gameId", GameConfig.getInstance(ctx).gameId);
        // params is final so the callbacks can read the event name for their log line.
        HttpUtil.request(GameConfig.getInstance(ctx).getBaseUrl() + "sdk/track", params, new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("track " + params.get("event") + ": " + response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("track " + params.get("event") + " failed: " + e);
            }
        });
    }
}
