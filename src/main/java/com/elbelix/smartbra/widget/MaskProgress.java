/*
 * Draws a circular progress ring and can animate its bright arc up from empty. The setters store
 * max, progress and start angle, then invalidate. onDraw fits the largest circle inside the
 * padding, draws the full faint track, then draws the bright arc with a sweep of 360 ×
 * clamp(progress/max) × rate degrees. playAnimate drives rate from 0 to 1 over 1.5 s on a
 * decelerating curve and calls the listener before each redraw. Because rate starts at 1, a ring
 * that is never animated shows its full progress at once.
 */
package com.elbelix.smartbra.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Progress ring: a faint full circle with progress/max of it drawn bright from the start angle
 * (canvas degrees, 270 = top), clockwise. playAnimate() sweeps it up from empty, reporting the rate
 * 0..1 on every frame.
 */
public class MaskProgress extends View {

    public interface AnimateListener {
        void onAnimate(float progressRate);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float max = 100f;
    private float progress;
    private float startAngle = 270f;
    /**
     * Scales the drawn sweep. It is 1 until playAnimate runs, and a run that finishes ends at 1. A
     * cancelled run leaves rate wherever it stopped.
     */
    private float rate = 1f;
    private AnimateListener animateListener;
    private ValueAnimator animator;

    public MaskProgress(Context context) {
        this(context, null);
    }

    public MaskProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 8 dp converted to pixels. onDraw reads it back from trackPaint to inset
        // the circle so the stroke is not cut off at the edges.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33ffffff);
        // Copies style and width from trackPaint, so only the cap and colour differ. It must come
        // after the track paint is configured, or those settings would not be copied.
        progressPaint.set(trackPaint);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xffffffff);
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setAnimateListener(AnimateListener listener) {
        animateListener = listener;
    }

    public void playAnimate() {
        // Cancelling the previous run stops two animators from writing rate at once. A restart
        // always sweeps again from 0.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rate = (Float) animation.getAnimatedValue();
                if (animateListener != null) {
                    animateListener.onAnimate(rate);
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops update callbacks from invalidating a view that is no longer attached.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = trackPaint.getStrokeWidth();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius leaves half a stroke free on each side. For example, a 200×150 content box
        // with an 8 px stroke gives r = (150 − 8)/2 = 71.
        float r = (Math.min(w, h) - stroke) / 2f;
        if (r <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // The fraction is clamped to 0..1, and it is 0 when max is not positive. For example,
        // progress 150 with max 100 gives 1, a full 360°. A zero max draws no arc instead of an
        // infinite sweep.
        float fraction = max > 0 ? Math.max(0f, Math.min(1f, progress / max)) : 0f;
        if (fraction > 0) {
            canvas.drawArc(oval, startAngle, 360 * fraction * rate, false, progressPaint);
        }
    }
}
