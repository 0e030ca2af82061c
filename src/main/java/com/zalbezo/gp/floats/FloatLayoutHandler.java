/*
 * Turns MSG_HALF_HIDE messages into the button's edge animation. The message is dropped while the
 * float is stopped, being dragged or already hidden, and isRightSide picks which of the two slide
 * animations runs.
 */
package com.zalbezo.gp.floats;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Half-hides the float on the main thread once FloatTimerTask's idle time is over.
 */
class FloatLayoutHandler extends Handler {

    static final int MSG_HALF_HIDE = 1;

    final FloatLayout layout;

    FloatLayoutHandler(FloatLayout floatLayout, Looper looper) {
        super(looper);
        layout = floatLayout;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == MSG_HALF_HIDE && !layout.stopped && !layout.isMoving && !layout.isHidden) {
            // The flag is set before the animation starts, so a second queued message finds
            // isHidden true and does nothing.
            layout.isHidden = true;
            layout.mainButton.startAnimation(layout.isRightSide ? layout.slideRightIn : layout.slideLeftIn);
        }
    }
}
