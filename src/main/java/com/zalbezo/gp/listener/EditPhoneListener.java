/*
 * Phone edit outcome: success carries a code, onFailure an info text.
 */
package com.zalbezo.gp.listener;

public interface EditPhoneListener {
    void success(String code);

    void onFailure(String info);
}
