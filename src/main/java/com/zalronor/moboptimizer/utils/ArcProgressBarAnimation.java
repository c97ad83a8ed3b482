package com.zalronor.moboptimizer.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.github.lzyzsd.circleprogress.ArcProgress;

/**
 * Moves an ArcProgress from one value to another over the animation's duration. Start it on any
 * view, usually the gauge itself: arcProgress.startAnimation(anim).
 */
public class ArcProgressBarAnimation extends Animation {

    private ArcProgress arcProgress;
    private float from;
    private float to;

    public ArcProgressBarAnimation(ArcProgress arcProgress, float from, float to) {
        super();
        this.arcProgress = arcProgress;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // A NaN target (0 / 0 upstream) casts to 0.
        arcProgress.setProgress((int) (from + (to - from) * interpolatedTime));
    }
}
