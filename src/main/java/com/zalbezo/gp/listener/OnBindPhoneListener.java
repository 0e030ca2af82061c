/*
 * Phone binding outcome: the phone on success, otherwise a code and message.
 */
package com.zalbezo.gp.listener;

public interface OnBindPhoneListener {
    void success(String phone);

    void faile(String code, String message);
}
