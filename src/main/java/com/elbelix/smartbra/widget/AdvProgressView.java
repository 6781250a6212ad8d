/*
 * Draws a dark disc with a faint ring and a white arc from twelve o'clock whose sweep is progress
 * times 360 degrees. start() drives progress from 0 to 1 over DURATION with a linear animator,
 * each frame redrawing the view. stop() and detaching cancel the animator, leaving progress at the
 * value it had.
 */
package com.elbelix.smartbra.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Countdown ring of the splash ad: start() fills the ring over the ad's 5 s and it stops full by
 * itself; stop() freezes it where it is.
 */
public class AdvProgressView extends View {

    private static final long DURATION = 5000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float progress;

    public AdvProgressView(Context context) {
        this(context, null);
    }

    public AdvProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        // Stopping first replaces any running animator, so the ring always restarts from empty.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field makes a second stop() do nothing.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // With no room beyond the stroke width the radius would be zero or negative.
        if (size <= stroke) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Keeps the whole stroke inside the square: content 40px and stroke 3px give radius 18.5,
        // so the stroke's outer edge reaches 20.
        float r = (size - stroke) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x66ffffff);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xffffffff);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // Starts at -90 degrees, the top, and sweeps clockwise.
        canvas.drawArc(oval, -90, 360 * progress, false, paint);
    }
}
