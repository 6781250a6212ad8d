package com.elbelix.smartbra.widget.pnimate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;


import java.util.Random;

/**
 * A heart image that flies from a start point to an end point along a quadratic Bezier curve.
 * Subclasses turn each animated point into position, size and alpha in onAnimationUpdate. The
 * view removes itself from its parent when the flight ends.
 */
public abstract class BaseAnimView extends ImageView implements ValueAnimator.AnimatorUpdateListener {

    private static final long DURATION = 1500;
    private static final Random RANDOM = new Random();

    protected Point mStartPoint;
    protected Point mEndPoint;

    public BaseAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStartPosition(Point startPoint) {
        this.mStartPoint = startPoint;
    }

    public void setEndPosition(Point endPoint) {
        this.mEndPoint = endPoint;
    }

    public void startLoveAnimation() {
        ValueAnimator animator = ValueAnimator.ofObject(new LoveEvaluator(getControlPoint()),
                mStartPoint, mEndPoint);
        animator.setDuration(DURATION);
        animator.addUpdateListener(this);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(BaseAnimView.this);
                }
            }
        });
        animator.start();
    }

    /**
     * A point halfway up between start and end, pushed sideways by a random amount, so that
     * successive hearts take different curves.
     */
    private Point getControlPoint() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int x = (mStartPoint.x + mEndPoint.x) / 2 + RANDOM.nextInt(width + 1) - width / 2;
        int y = (mStartPoint.y + mEndPoint.y) / 2;
        return new Point(x, y);
    }
}
