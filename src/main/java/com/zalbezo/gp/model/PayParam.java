package com.zalbezo.gp.model;

/**
 * What the game passes to EyouSDK.eyouPay.
 */
public class PayParam {
    public String serverId;
    public String roleid;
    public String sdkuid;
    public String product;
    public String amount;
    public String cpOrderId;
    public String googleSku;
    public String ctext;

    /**
     * True when the ids, the amount and the game's order id are given.
     */
    public boolean checkParam() {
        return serverId != null && roleid != null && sdkuid != null && amount != null && cpOrderId != null;
    }
}
