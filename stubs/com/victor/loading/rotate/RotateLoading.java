/* Stand-in for the rotate-loading library's RotateLoading: a turning arc shown between start()
 * and stop(). */
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RotateLoading extends View {

    private boolean started;
    private float angle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RotateLoading(Context context) {
        super(context);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts the turning arc. */
    public void start() {
        started = true;
        invalidate();
    }

    /** Stops the arc and clears it from the view. */
    public void stop() {
        started = false;
        invalidate();
    }

    public boolean isStart() {
        return started;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float stroke = size * 0.1f;
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFF1565C0);
        // One arc of fixed length and colour; the library's RotateLoading draws two changing
        // opposite arcs and reads a loading_color attribute, which this stub ignores.
        canvas.drawArc(oval, angle, 270f, false, paint);

        angle = (angle + 10f) % 360f;
        invalidate();
    }
}
