package com.zalbezo.gp.stub;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SDK server's Google Play order submission (the game's server is not rebuilt):
 * reads order_info (ZalbeZoUtil.spliceParam's "k=v&k=v") and credits each Google order (Gorid)
 * once, for an order created before, unless the user (Lnid) is blacklisted.
 */
public class GooglePayRoutes {
    public static void register() {
        StandInServer.route("sdk/order/google", params -> {
            Map<String, String> info = new HashMap<>();
            String orderInfo = params.get("order_info");
            for (String pair : (orderInfo == null ? "" : orderInfo).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        info.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            String gorid = info.get("Gorid");
            if (gorid == null || gorid.isEmpty()) {
                return answer("0", "400", "Gorid missing");
            }
            if (!StandInServer.orders.containsKey(info.get("ey_order_id"))) {
                return answer("0", "404", "Unknown order");
            }
            if (StandInServer.blacklist.contains(info.get("Lnid"))) {
                return answer("0", "466", "Account is blacklisted");
            }
            if (!StandInServer.credited.add(gorid)) {
                return answer("0", "409", "Order already credited");
            }
            return answer("1", "200", "Credited");
        });
    }

    private static String answer(String status, String code, String message) {
        return "{\"status\":\"" + status + "\",\"code\":\"" + code + "\",\"message\":\"" + message + "\"}";
    }
}
