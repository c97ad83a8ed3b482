/* Stand-in for the circle-progress library's ArcProgress: a 270 degree arc gauge with a grey
 * track, a coloured progress arc and the percent in the middle. */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private int max = 100;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ArcProgress(Context context) {
        super(context);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the value that fills the whole arc and redraws. */
    public void setMax(int max) {
        // Any max is stored, and zero or below leaves the arc empty; the library's ArcProgress
        // ignores a max that is not positive.
        this.max = max;
        invalidate();
    }

    /** Sets the progress, kept within 0..max, and redraws. */
    public void setProgress(int progress) {
        // This stub clamps; the library wraps a progress above max by taking it modulo max.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size * 0.08f;
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        float fraction = max > 0 ? (float) progress / max : 0f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE0E0E0);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
        if (fraction > 0) {
            paint.setColor(0xFF1565C0);
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * fraction, false, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF0D47A1);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size * 0.2f);
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(Math.round(fraction * 100) + "%", getWidth() / 2f, baseline, paint);
    }
}
