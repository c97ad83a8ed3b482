package com.zalronor.moboptimizer.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

/**
 * Moves a RoundCornerProgressBar from one value to another over the animation's duration. Start
 * it on the bar itself: progressBar.startAnimation(anim).
 */
public class RoundProgressBarAnimation extends Animation {

    private RoundCornerProgressBar progressBar;
    private float from;
    private float to;

    public RoundProgressBarAnimation(RoundCornerProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        progressBar.setProgress(from + (to - from) * interpolatedTime);
    }
}
