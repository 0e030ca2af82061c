package com.zalbezo.gp.floats;

import android.content.Context;

import com.zalbezo.gp.utils.SpUtil;

/**
 * Keeps the float's last place (x, y and the edge it sits on) in the preferences.
 */
class FloatPositionHelper {

    private final Context context;

    FloatPositionHelper(Context context) {
        this.context = context;
    }

    float getSavedX() {
        return (float) SpUtil.get(context, "float_x", 0f);
    }

    float getSavedY() {
        return (float) SpUtil.get(context, "float_y", 0f);
    }

    boolean isSavedRightSide() {
        return (boolean) SpUtil.get(context, "float_right", false);
    }

    void saveX(float x) {
        SpUtil.put(context, "float_x", x);
    }

    void saveY(float y) {
        SpUtil.put(context, "float_y", y);
    }

    void saveRightSide(boolean rightSide) {
        SpUtil.put(context, "float_right", rightSide);
    }
}
