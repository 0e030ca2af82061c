/*
 * Pay status callback whose success and failure handlers are both empty, so results reported
 * through it have no effect.
 */
package com.zalbezo.gp;

import com.zalbezo.gp.listener.PayStatusCallback;

class PayListenerAdapter implements PayStatusCallback {
    final ConfigLoadCallback parent;

    PayListenerAdapter(ConfigLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onPaySuccess() {

    }

    @Override
    public void onPayFailure() {
    }
}
