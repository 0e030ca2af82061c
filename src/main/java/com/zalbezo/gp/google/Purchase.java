package com.zalbezo.gp.google;

/**
 * A Play purchase as the pay listeners read it: the payload and token under their pay names.
 */
public class Purchase extends com.zalbezo.gp.utils.Purchase {
    Purchase(com.zalbezo.gp.utils.Purchase purchase) {
        super(purchase);
    }

    public String getPayload() {
        return getDeveloperPayload();
    }

    public String getReceiptToken() {
        return getToken();
    }
}
