/*
 * Sends the SDK's requests to its server and turns the answers into stored settings or listener
 * calls. Every request goes through post(), which adds the path to GameConfig's base URL and sends
 * params() pairs through HttpUtil. Most answers are JSON: status "1" counts as success, and a
 * "data" object holds the details. Switches and pay locks are written to SpUtil for later reads,
 * while the other answers go straight to the caller's listener or HttpCallback. The
 * customer-service methods open a GiftDialog instead of sending a request.
 */
package com.zalbezo.gp.config;

import android.app.Activity;
import android.content.Context;

import com.zalbezo.gp.GooglePayManager;
import com.zalbezo.gp.listener.AdStatusListener;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnCheckBindPhoneListener;
import com.zalbezo.gp.listener.OnCloseListener;
import com.zalbezo.gp.listener.OnConfigLoadListener;
import com.zalbezo.gp.listener.OnIMCallListener;
import com.zalbezo.gp.listener.PayStatusCallback;
import com.zalbezo.gp.listener.PayVerifyCallback;
import com.zalbezo.gp.ui.GiftDialog;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.SpUtil;
import com.zalbezo.gp.utils.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The SDK's calls to its server: config switches, activation, pay user, phone binding, orders.
 */
public class ConfigManager {
    /**
     * Switches of the server's config answer, stored under the same names.
     */
    static final String[] SWITCHES = {"isShowFloat", "isShowBBS", "isShowContact", "fbflag", "fblink",
            "istour", "onestorepayflag", "morePay", "currency"};
    /**
     * Created on first use under the class lock and shared after that.
     */
    private static ConfigManager instance = null;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the arguments as key, value pairs: params("a", "1", "b", "2") gives {a=1, b=2}. A
     * repeated key keeps its last value. An odd count throws on the missing value.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void post(Context context, String path, Map<String, String> params, HttpCallback callback) {
        HttpUtil.request(GameConfig.getInstance(context).getBaseUrl() + path, params, callback);
    }

    /**
     * Fetches the server's switches and stores them; the listener is told in either case, with the
     * Facebook page link when there is one.
     */
    public void loadConfig(final Context context, final OnConfigLoadListener listener) {
        GameConfig config = GameConfig.getInstance(context);
        // The listener is called exactly once: with the link after a reply, or with "" after a
        // network error.
        post(context, "sdk/config", params("appId", config.appId, "gameId", config.gameId), new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                String link = "";
                try {
                    // Only the switches that are present in "data" are written, so a switch that
                    // is missing keeps its previously stored value. If parsing fails partway, the
                    // keys already written stay, and the link stays "".
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    for (String key : SWITCHES) {
                        if (data.has(key)) {
                            SpUtil.put(context, key, data.optString(key));
                        }
                    }
                    link = data.optString("fblink");
                } catch (JSONException e) {
                    LogUtil.e("config answer: " + e);
                }
                listener.onConfigLoaded(link);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("config failed: " + e);
                listener.onConfigLoaded("");
            }
        });
    }

    /**
     * Start-up pay set-up: Google billing is set up once, when its manager is made.
     */
    public void load(Context context, PayStatusCallback callback) {
        // Building GooglePayManager's instance sets up billing; the returned object is not used
        // here. The callback reports success for every store type.
        if ("google".equals(GameConfig.getInstance(context).storeType)) {
            GooglePayManager.getInstance(context);
        }
        callback.onPaySuccess();
    }

    /**
     * Records a paying user. An answer with lock "1" locks this user's payments from now on (see
     * EyouSDK.eyouPay), lock "0" lifts the lock.
     */
    public void recordPayUser(final Context context, String roleid, final String sdkuid) {
        post(context, "sdk/pay_user", params("gameId", GameConfig.getInstance(context).gameId, "roleid", roleid, "sdkuid", sdkuid), new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                // An unreadable answer leaves this as an empty object. Its "lock" is then "", so
                // neither branch runs and nothing stored changes.
                JSONObject data = new JSONObject();
                try {
                    data = new JSONObject(response).getJSONObject("data");
                } catch (JSONException e) {
                    LogUtil.e("pay user answer: " + e);
                }
                if (data.optString("lock").equals("1")) {
                    // The lock flag is stored under the sdkuid itself as the key, together with
                    // the time it was set.
                    SpUtil.put(context, sdkuid, "1");
                    SpUtil.put(context, "locktime", TimeUtil.getInstance().getNowString());
                } else if (data.optString("lock").equals("0")) {
                    SpUtil.put(context, sdkuid, "0");
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("pay user failed: " + e);
            }
        });
    }

    /**
     * Reports success with the whole raw answer when status is "1". Otherwise it reports the
     * server's message, or the raw text when there is none.
     */
    public void activate(Activity activity, String appId, String appKey, String serverId, String roleid, String sdkuid, final OnActiveListener listener) {
        post(activity, "sdk/activate", params("appId", appId, "appKey", appKey, "serverId", serverId, "roleid", roleid, "sdkuid", sdkuid), new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                JSONObject jo = parse(response);
                if (jo.optString("status").equals("1")) {
                    listener.onSuccess(response);
                } else {
                    listener.onFailure(jo.optString("message", response));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                listener.onFailure(e.getMessage());
            }
        });
    }

    /**
     * Invalid JSON gives an empty object. Every optString then returns "", so callers treat the
     * answer as a failure.
     */
    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The customer-service page; closing it tells the listener, so another one may open.
     */
    public void openIM(Activity activity, String serverid, String roleid, String sdkuid, final AdStatusListener listener) {
        // Closing the page calls listener.onAdShown; the listener is not null-checked.
        new GiftDialog(activity, GiftDialog.pageUrl(activity, "im", serverid, roleid, sdkuid, ""), new OnCloseListener() {
            @Override
            public void onClose() {
                listener.onAdShown();
            }
        });
    }

    /**
     * Same page as openIM. On close it calls onAdDisplayed, and then imListener when one was
     * given.
     */
    public void openIMWithCallback(Activity activity, String serverid, String roleid, String sdkuid, final AdStatusListener listener, final OnIMCallListener imListener) {
        new GiftDialog(activity, GiftDialog.pageUrl(activity, "im", serverid, roleid, sdkuid, ""), new OnCloseListener() {
            @Override
            public void onClose() {
                listener.onAdDisplayed();
                if (imListener != null) {
                    imListener.onClose();
                }
            }
        });
    }

    /**
     * Tells the listener 1 when the user has a bound phone, 0 when not.
     */
    public void checkBindPhone(Activity activity, String serverid, String roleid, String sdkuid, final OnCheckBindPhoneListener listener) {
        post(activity, "sdk/phone/check", params("serverid", serverid, "roleid", roleid, "sdkuid", sdkuid), new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                JSONObject jo = parse(response);
                if (jo.optString("status").equals("1")) {
                    // A missing "data" object or a missing "bind" field both count as 0, meaning
                    // not bound.
                    listener.onResult(jo.optJSONObject("data") == null ? 0 : jo.optJSONObject("data").optInt("bind"));
                } else {
                    listener.onFailure(jo.optString("message", response));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                listener.onFailure(e.getMessage());
            }
        });
    }

    /**
     * Creates the SDK's order for a Google purchase; the answer goes to onPayResult, a failed
     * request to onClose.
     */
    public void createOrder(Context context, String gameId, String serverId, String roleId, String sdkUid, String product,
                            String amount, String coOrderId, String sku, String coin, String ctext, final PayVerifyCallback callback) {
        // The caller's coOrderId is sent as "cp_order_id". The raw answer goes to onPayResult
        // without a status check.
        post(context, "sdk/order/create", params("game_id", gameId, "serverid", serverId, "roleid", roleId,
                "sdkuid", sdkUid, "product", product, "amount", amount, "cp_order_id", coOrderId, "sku", sku,
                "coin", coin, "ctext", ctext), new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                callback.onPayResult(response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("create order failed: " + e);
                callback.onClose();
            }
        });
    }

    /**
     * Thin wrapper: it adds the gameId, and the caller's HttpCallback gets the raw answer.
     */
    public void bindPhone(Activity activity, String serverid, String roleid, String sdkuid, String area, String phone, String token, String code, HttpCallback callback) {
        post(activity, "sdk/phone/bind", params("gameId", GameConfig.getInstance(activity).gameId, "serverid", serverid,
                "roleid", roleid, "sdkuid", sdkuid, "area", area, "phone", phone, "token", token, "code", code), callback);
    }

    /**
     * Asks the server to send a code to area and phone; the caller reads the raw answer.
     */
    public void getPhoneCode(Activity activity, String sdkUid, String phone, String area, HttpCallback callback) {
        post(activity, "sdk/phone/code", params("sdkuid", sdkUid, "phone", phone, "area", area), callback);
    }

    /**
     * Sends the Google account details with the gameId and clientSecret; the caller handles the
     * answer.
     */
    public void bindGoogle(Activity activity, String clientSecret, String accid, String email, HttpCallback callback) {
        post(activity, "sdk/login/google", params("gameId", GameConfig.getInstance(activity).gameId,
                "clientSecret", clientSecret, "accid", accid, "email", email), callback);
    }
}
