package com.zalbezo.gp.floats;

/**
 * After a drag the button glides from dragOffset by slideDistance to its edge, one step a frame;
 * clicks are enabled again and the idle timer restarts at the end.
 */
class FloatSlideTask implements Runnable {

    static final int STEPS = 10;

    final FloatLayout layout;

    FloatSlideTask(FloatLayout floatLayout) {
        layout = floatLayout;
    }

    @Override
    public void run() {
        layout.scrollOffset++;
        layout.layoutParams.x = (int) (layout.dragOffset - layout.slideDistance * layout.scrollOffset / STEPS);
        try {
            layout.windowManager.updateViewLayout(layout, layout.layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (layout.scrollOffset < STEPS) {
            layout.handler.postDelayed(this, 16);
        } else {
            layout.clickEnabled = true;
            layout.startTimer();
        }
    }
}
