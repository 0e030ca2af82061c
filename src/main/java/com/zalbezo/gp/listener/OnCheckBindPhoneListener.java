package com.zalbezo.gp.listener;

public interface OnCheckBindPhoneListener {
    /**
     * @param status 0: not bound, 1: bound
     */
    void onResult(int status);

    void onFailure(String message);
}
