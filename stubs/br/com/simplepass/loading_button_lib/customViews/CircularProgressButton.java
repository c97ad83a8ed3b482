/* Stand-in for the loading-button library's CircularProgressButton: a Button that can show a
 * turning arc in place of its text, then a done icon on a coloured circle, and then go back to
 * a normal button. It ignores taps while not in its normal state. */
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PROGRESS = 1;
    private static final int STATE_DONE = 2;

    private int state = STATE_IDLE;
    private float angle;
    private int doneColor;
    private Bitmap doneIcon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows a turning arc instead of the text; taps are ignored until revertAnimation(). */
    public void startAnimation() {
        state = STATE_PROGRESS;
        setClickable(false);
        invalidate();
    }

    /** Shows the icon centred on a circle of the given colour; taps are still ignored. */
    public void doneLoadingAnimation(int fillColor, Bitmap icon) {
        state = STATE_DONE;
        doneColor = fillColor;
        doneIcon = icon;
        setClickable(false);
        invalidate();
    }

    /** Gives the normal button back: its text shows and taps work again. */
    public void revertAnimation() {
        state = STATE_IDLE;
        doneIcon = null;
        setClickable(true);
        invalidate();
    }

    @Override
    public boolean performClick() {
        if (state != STATE_IDLE) {
            return false;
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_IDLE) {
            super.onDraw(canvas);
            return;
        }
        float size = Math.min(getWidth(), getHeight()) * 0.8f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        if (state == STATE_PROGRESS) {
            float stroke = size * 0.1f;
            float r = (size - stroke) / 2f;
            rect.set(cx - r, cy - r, cx + r, cy + r);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(stroke);
            paint.setColor(getCurrentTextColor());
            canvas.drawArc(rect, angle, 270f, false, paint);
            angle = (angle + 10f) % 360f;
            invalidate();
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(doneColor);
            canvas.drawCircle(cx, cy, size / 2f, paint);
            if (doneIcon != null) {
                // The icon is scaled to fit a square inside the circle, keeping its shape.
                float box = size * 0.6f;
                float scale = Math.min(box / doneIcon.getWidth(), box / doneIcon.getHeight());
                float iw = doneIcon.getWidth() * scale;
                float ih = doneIcon.getHeight() * scale;
                rect.set(cx - iw / 2f, cy - ih / 2f, cx + iw / 2f, cy + ih / 2f);
                canvas.drawBitmap(doneIcon, null, rect, paint);
            }
        }
    }
}
