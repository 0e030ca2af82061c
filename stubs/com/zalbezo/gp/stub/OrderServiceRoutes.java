package com.zalbezo.gp.stub;

import java.util.Map;

/**
 * Stand-in for the SDK server's order-replenishment routes (the game's server is not rebuilt):
 * each Google order id (Gorid) is credited once.
 */
public class OrderServiceRoutes {
    public static void register() {
        // googleVerifyPath: "1" while the Gorid still waits to be credited, "0" once it is.
        StandInServer.route("sdk/order/verify", params -> answer(StandInServer.credited.contains(params.get("Gorid")) ? "0" : "1", "100"));
        // Whether the stored order was already submitted.
        StandInServer.route("sdk/order/check", params -> answer(StandInServer.credited.contains(params.get("Gorid")) ? "1" : "0", "100"));
        StandInServer.route("sdk/order/replenish", OrderServiceRoutes::credit);
        StandInServer.route("sdk/order/submit", OrderServiceRoutes::credit);
        StandInServer.route("sdk/order/upload", OrderServiceRoutes::credit);
        StandInServer.route("sdk/order/report", params -> isEmpty(params.get("cp_order_id")) ? answer("0", "400") : answer("1", "100"));
    }

    static String credit(Map<String, String> params) {
        if (isEmpty(params.get("Gorid")) || isEmpty(params.get("Lnid"))) {
            return answer("0", "400");
        }
        if (StandInServer.blacklist.contains(params.get("Lnid"))) {
            return answer("0", "466");
        }
        if (!StandInServer.credited.add(params.get("Gorid"))) {
            return answer("0", "409");
        }
        return answer("1", "100");
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static String answer(String status, String code) {
        return "{\"status\":\"" + status + "\",\"code\":\"" + code + "\",\"message\":\"\",\"data\":{}}";
    }
}
