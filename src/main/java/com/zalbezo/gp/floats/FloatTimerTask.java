package com.zalbezo.gp.floats;

import java.util.TimerTask;

/**
 * Started by FloatLayout.startTimer: after IDLE_TIME without a touch or an open menu the button
 * slides half off its edge (FloatLayoutHandler).
 */
class FloatTimerTask extends TimerTask {

    static final long IDLE_TIME = 3000;

    final FloatLayout layout;

    FloatTimerTask(FloatLayout floatLayout) {
        layout = floatLayout;
    }

    @Override
    public void run() {
        layout.handler.removeMessages(FloatLayoutHandler.MSG_HALF_HIDE);
        layout.handler.sendEmptyMessageDelayed(FloatLayoutHandler.MSG_HALF_HIDE, IDLE_TIME);
    }
}
