package com.zalbezo.gp.floats;

import android.view.View;

/**
 * Called by FloatLayout when the button is tapped (not dragged).
 */
public interface FloatClickListener {
    void onClick(View view);
}
