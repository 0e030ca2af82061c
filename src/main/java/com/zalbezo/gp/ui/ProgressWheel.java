/*
 * Draws a 270-degree arc that rotates while spinning is on. Each frame advances the angle and asks
 * for another frame until stopSpinning is called, which also resets the arc to the top.
 */
package com.zalbezo.gp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while a request is under way.
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private int angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 6 dp converted to pixels, so a density of 3 gives an 18 px stroke.
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFF1E88E5);
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        // The arc's box is inset by the full stroke width. The stroke is centred on the box edge,
        // so half of it would be clipped without the inset.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Canvas angles start at 3 o'clock, so subtracting 90 makes angle 0 begin at 12 o'clock.
        canvas.drawArc(bounds, angle - 90, 270, false, paint);
        if (spinning) {
            // At 8 degrees a frame, one turn takes 45 frames. The modulo wraps the angle, so 352
            // becomes 0 instead of 360.
            angle = (angle + 8) % 360;
            // The loop only continues while spinning is true. After stopSpinning, one more draw
            // happens at angle 0 and then no further frames are requested.
            postInvalidateOnAnimation();
        }
    }
}
