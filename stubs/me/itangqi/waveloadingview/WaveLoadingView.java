/* Stand-in for the wave-loading library's WaveLoadingView: a circle filled from the bottom up to
 * a percent, with the percent written in its centre. */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {

    private static final int TRACK_COLOR = 0xFFE0E0E0;
    private static final int FILL_COLOR = 0xFF1565C0;

    private int progressValue;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();

    public WaveLoadingView(Context context) {
        super(context);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the fill level in percent, kept within 0..100, and redraws. */
    public void setProgressValue(int percent) {
        progressValue = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = Math.min(w, h) / 2f;
        float cx = w / 2f;
        float cy = h / 2f;
        float top = cy - radius;
        float bottom = cy + radius;
        float level = bottom - (bottom - top) * progressValue / 100f;

        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);

        canvas.save();
        canvas.clipPath(circle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TRACK_COLOR);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(FILL_COLOR);
        canvas.drawRect(0, level, w, h, paint);
        canvas.restore();

        // The text is drawn twice, each copy clipped to one side of the fill line, so it stays
        // readable over both the filled and the empty part.
        String text = progressValue + "%";
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius * 0.5f);
        float baseline = cy - (paint.descent() + paint.ascent()) / 2f;

        canvas.save();
        canvas.clipRect(0, 0, w, level);
        paint.setColor(FILL_COLOR);
        canvas.drawText(text, cx, baseline, paint);
        canvas.restore();

        canvas.save();
        canvas.clipRect(0, level, w, h);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(text, cx, baseline, paint);
        canvas.restore();
    }
}
