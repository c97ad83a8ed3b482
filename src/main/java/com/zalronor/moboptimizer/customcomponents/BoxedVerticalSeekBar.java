package com.zalronor.moboptimizer.customcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.zalronor.moboptimizer.R;

/**
 * A vertical slider drawn as a rounded box, filled from the bottom up to its value. Values run
 * from 0 (bottom) to 255 (top). Dragging sets the value and reports it to the listener;
 * setValue(int) sets it without reporting.
 */
public class BoxedVerticalSeekBar extends View {

    public interface OnValuesChangeListener {
        void onPointsChanged(BoxedVerticalSeekBar boxedPoints, int value);

        void onStartTrackingTouch(BoxedVerticalSeekBar boxedPoints);

        void onStopTrackingTouch(BoxedVerticalSeekBar boxedPoints);
    }

    private static final int MIN = 0;
    private static final int MAX = 255;

    private int value = MIN;
    private OnValuesChangeListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path boxPath = new Path();

    public BoxedVerticalSeekBar(Context context) {
        super(context);
    }

    public BoxedVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoxedVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBoxedPointsChangeListener(OnValuesChangeListener listener) {
        this.listener = listener;
    }

    public int getValue() {
        return value;
    }

    /**
     * Sets the value, kept within 0..255, and redraws. The listener is not called, so showing a
     * value that came from elsewhere does not write it back.
     */
    public void setValue(int value) {
        this.value = Math.max(MIN, Math.min(MAX, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float corner = Math.min(getWidth(), getHeight()) * 0.2f;
        box.set(0, 0, getWidth(), getHeight());
        boxPath.reset();
        boxPath.addRoundRect(box, corner, corner, Path.Direction.CW);

        canvas.save();
        canvas.clipPath(boxPath);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE0E0E0);
        canvas.drawRect(box, paint);
        float level = getHeight() - getHeight() * (value - MIN) / (float) (MAX - MIN);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawRect(0, level, getWidth(), getHeight(), paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag over.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setValueFromTouch(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setValueFromTouch(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setValueFromTouch(event.getY());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    /** Top of the box is 255, bottom is 0; touches outside the box are clamped to it. */
    private void setValueFromTouch(float y) {
        int height = getHeight();
        float fraction = height > 0 ? 1f - y / height : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        setValue(MIN + Math.round(fraction * (MAX - MIN)));
        if (listener != null) {
            listener.onPointsChanged(this, value);
        }
    }
}
