package com.onestore.iap.api;

/**
 * Stand-in for ONE store's IAP result codes (the store's billing service is not rebuilt).
 * Only the answer the SDK checks is here.
 */
public enum IapResult {
    RESULT_NEED_LOGIN(1);

    private final int code;

    IapResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
