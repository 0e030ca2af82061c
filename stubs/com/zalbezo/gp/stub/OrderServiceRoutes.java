package com.zalbezo.gp.stub;

import java.util.Map;

/**
 * Stand-in for the SDK server's order-replenishment routes (the game's server is not rebuilt):
 * each Google order id (Gorid) is credited once.
 */
public class OrderServiceRoutes {
    public static void register() {
        // googleVerifyPath: "1" while the Gorid still waits to be credited, "0" once it is.
        StandInServer.route("sdk/order/verify", params -> StandInServer.answer(StandInServer.credited.contains(params.get("Gorid")) ? "0" : "1", "100", "", null));
        // Whether the stored order was already submitted.
        StandInServer.route("sdk/order/check", params -> StandInServer.answer(StandInServer.credited.contains(params.get("Gorid")) ? "1" : "0", "100", "", null));
        StandInServer.route("sdk/order/replenish", OrderServiceRoutes::credit);
        StandInServer.route("sdk/order/submit", OrderServiceRoutes::credit);
        StandInServer.route("sdk/order/upload", OrderServiceRoutes::credit);
        StandInServer.route("sdk/order/report", params -> StandInServer.empty(params.get("cp_order_id")) ? StandInServer.answer("0", "400", "", null) : StandInServer.answer("1", "100", "", null));
    }

    static String credit(Map<String, String> params) {
        if (StandInServer.empty(params.get("Gorid")) || StandInServer.empty(params.get("Lnid"))) {
            return StandInServer.answer("0", "400", "Gorid or Lnid missing", null);
        }
        if (StandInServer.blacklist.contains(params.get("Lnid"))) {
            return StandInServer.answer("0", "466", "Account is blacklisted", null);
        }
        if (!StandInServer.credited.add(params.get("Gorid"))) {
            return StandInServer.answer("0", "409", "Order already credited", null);
        }
        return StandInServer.answer("1", "100", "Credited", null);
    }
}
