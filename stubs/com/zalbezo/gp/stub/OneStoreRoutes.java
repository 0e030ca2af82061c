package com.zalbezo.gp.stub;

/**
 * Stand-in for the SDK server's ONE store purchase notification (the game's server is not
 * rebuilt): credits each purchaseId once.
 */
public class OneStoreRoutes {
    public static void register() {
        StandInServer.route("sdk/order/onestore", params -> {
            for (String field : new String[]{"purchaseId", "sku", "sid", "roleid", "amount", "cpOrderId"}) {
                String value = params.get(field);
                if (value == null || value.isEmpty()) {
                    return "{\"Status\":\"0\",\"Code\":\"400\"}";
                }
            }
            if (!StandInServer.credited.add(params.get("purchaseId"))) {
                return "{\"Status\":\"0\",\"Code\":\"409\"}";
            }
            return "{\"Status\":\"1\",\"Code\":\"200\"}";
        });
    }
}
