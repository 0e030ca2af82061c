package com.zalbezo.gp.stub;

import java.io.UnsupportedEncodingException;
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
            try {
                StandInServer.parse(params.get("order_info"), info);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            if (StandInServer.empty(info.get("Gorid"))) {
                return StandInServer.answer("0", "400", "Gorid missing", null);
            }
            if (!StandInServer.orders.containsKey(info.get("ey_order_id"))) {
                return StandInServer.answer("0", "404", "Unknown order", null);
            }
            return OrderServiceRoutes.credit(info);
        });
    }
}
