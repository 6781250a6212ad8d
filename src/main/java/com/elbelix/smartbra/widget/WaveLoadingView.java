/*
 * Paints a circle filled by a sine wave up to a level and prints the stored percentage and label
 * in its centre. setChestWater stores the text values at once, but it moves the drawn level over a
 * 2.5 s decelerating animation that starts from the current level, and it turns the wave phase
 * through two full cycles at the same time. onDraw reads level and phase on every frame. The wave
 * is built as a closed path clipped to the circle, and the rim and text are drawn unclipped on
 * top.
 */
package com.elbelix.smartbra.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.Locale;

/**
 * Round water tank: a wave whose level is the chest water percentage, with the percentage and its
 * state text in the middle. A new reading makes the wave roll to its new level.
 */
public class WaveLoadingView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();
    /**
     * The raw percentage used for the label. It is not clamped, so 120 prints as 120.0% while the
     * wave stops at full.
     */
    private float water;
    private String state = "";
    /** Drawn level 0..1 and wave phase in radians. */
    private float level;
    private float phase;
    private ValueAnimator animator;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        circlePaint.setColor(0xccffffff);
        wavePaint.setColor(0x9966ccff);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** water: the percentage measured; state: its label, shown under it. */
    public void setChestWater(float water, String state) {
        this.water = water;
        this.state = state == null ? "" : state;
        // Starting from the current drawn level, not from zero, lets a new reading interrupt a
        // running roll without a jump.
        final float from = level;
        // For example, 55.4 gives 0.554. Negative values clamp to 0 and anything above 100 clamps
        // to 1.
        final float to = Math.max(0f, Math.min(1f, water / 100f));
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                level = from + (to - from) * f;
                // f runs from 0 to 1, so phase ends at 4π. Since sin(x + 4π) = sin(x), the wave's
                // final shape matches its shape at phase 0.
                phase = (float) (f * 4 * Math.PI);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // end() rather than cancel() jumps to the final frame, so level and phase hold their
            // target values afterwards.
            animator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Subtracting a whole stroke width keeps the rim stroke inside the view bounds.
        float r = Math.min(w, h) / 2f - circlePaint.getStrokeWidth();
        if (r <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;

        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        // Level 0 puts the surface at the circle's bottom (cy + r) and level 1 at its top (cy −
        // r). For example, r = 100 and level 0.25 give cy + 50.
        float surface = cy + r - 2 * r * level;
        float amplitude = r * 0.06f;
        wave.reset();
        wave.moveTo(cx - r, cy + r);
        // Samples every 4 px across the diameter. (x − cx)/r runs from −1 to 1, so the sine
        // argument spans 3π: one and a half wave periods across the circle, shifted by phase.
        for (float x = cx - r; x <= cx + r; x += 4) {
            wave.lineTo(x, surface + amplitude * (float) Math.sin((x - cx) / r * Math.PI * 1.5 + phase));
        }
        // Dropping to the bottom-right corner and closing makes the fill cover everything below
        // the surface. The circular clip trims what lies outside the circle.
        wave.lineTo(cx + r, cy + r);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, r, circlePaint);

        float big = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, getResources().getDisplayMetrics());
        textPaint.setTextSize(big);
        // Locale.US keeps the decimal separator a dot whatever the device locale. For example,
        // 55.4 prints as "55.4%".
        canvas.drawText(String.format(Locale.US, "%.1f%%", water), cx, cy, textPaint);
        textPaint.setTextSize(big / 2f);
        // The label is drawn at half the size, with its baseline 0.9 × the large text size below
        // the percentage's baseline.
        canvas.drawText(state, cx, cy + big * 0.9f, textPaint);
    }
}
