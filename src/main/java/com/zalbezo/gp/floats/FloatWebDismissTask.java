/*
 * Runnable that calls dismiss() on the layout held by the given FloatWebLayout callback, so the
 * dismissal can be queued as a task.
 */
package com.zalbezo.gp.floats;

class FloatWebDismissTask implements Runnable {

    final FloatWebLayout.FloatWebLayoutCallback callback;

    FloatWebDismissTask(FloatWebLayout.FloatWebLayoutCallback floatWebLayoutCallback) {
        callback = floatWebLayoutCallback;
    }

    @Override
    public void run() {
        callback.layout.dismiss();
    }
}
