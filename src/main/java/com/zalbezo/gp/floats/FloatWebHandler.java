/*
 * Handler for a FloatWebLayout: message 1 sets hideRequested, and message 2 moves the window one
 * step of a slide, then reposts itself through FloatMessageTask every 16 ms until the steps run
 * out.
 */
package com.zalbezo.gp.floats;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class FloatWebHandler extends Handler {

    final FloatWebLayout webLayout;

    FloatWebHandler(FloatWebLayout floatWebLayout, Looper looper) {
        super(looper);

        webLayout = floatWebLayout;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                webLayout.hideRequested = true;
                break;
            case 2:
                // This check uses the previous totalSteps, before it is recomputed, so the message
                // after the last step sets animationEnded. For example, stepBase 10, slideDistance
                // 300 and duration 600 give 10 steps, with x going from startX to startX - 300.
                if (webLayout.stepIndex == webLayout.totalSteps + 1) {
                    webLayout.animationEnded = true;
                }
                webLayout.totalSteps = (int) (webLayout.stepBase * 2 * Math.abs(webLayout.slideDistance) / webLayout.duration);
                if (webLayout.stepIndex <= webLayout.totalSteps) {
                    webLayout.layoutParams.x = (int) (webLayout.startX - webLayout.stepIndex * webLayout.slideDistance / webLayout.totalSteps);
                    webLayout.windowManager.updateViewLayout(webLayout.rootView, webLayout.layoutParams);
                    webLayout.stepIndex = webLayout.stepIndex + 1;
                    webLayout.handler.postDelayed(new FloatMessageTask(this), 16L);
                }
                break;
        }
    }

}
