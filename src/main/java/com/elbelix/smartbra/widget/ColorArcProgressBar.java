package com.elbelix.smartbra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arc gauge under the heating screen's temperature knob: a grey track from 161° sweeping 216°
 * clockwise (the knob's -19°..197° turn, 0° pointing left) and a green-to-red arc filled in
 * proportion to the current value out of 100.
 */
public class ColorArcProgressBar extends View {

    private static final int[] COLORS = {0xff4caf50, 0xffffc107, 0xfff44336};

    /** Canvas angle where value 0 lies, and the signed span of the whole arc. */
    protected float startAngle = 161f;
    protected float sweepAngle = 216f;
    private float maxValues = 100f;
    private float currentValues;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ColorArcProgressBar(Context context) {
        this(context, null);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 10 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33ffffff);
        progressPaint.set(trackPaint);
        progressPaint.setColor(0xffffffff);
    }

    /** Takes a percentage; values outside 0..100 are clamped. */
    public void setCurrentValues(float currentValues) {
        this.currentValues = Math.max(0f, Math.min(maxValues, currentValues));
        invalidate();
    }

    /** Share of the arc, from the start, that is filled. */
    protected float filledFraction(float value, float max) {
        return value / max;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float half = trackPaint.getStrokeWidth() / 2f;
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f - half;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // The gradient runs clockwise, so a counter-clockwise arc takes the colours reversed.
        int[] colors = COLORS.clone();
        if (sweepAngle < 0) {
            for (int i = 0; i < colors.length / 2; i++) {
                int c = colors[i];
                colors[i] = colors[colors.length - 1 - i];
                colors[colors.length - 1 - i] = c;
            }
        }
        float span = Math.abs(sweepAngle) / 360f;
        SweepGradient gradient = new SweepGradient(cx, cy, colors, new float[]{0f, span / 2f, span});
        Matrix matrix = new Matrix();
        matrix.setRotate(sweepAngle < 0 ? startAngle + sweepAngle : startAngle, cx, cy);
        gradient.setLocalMatrix(matrix);
        progressPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (oval.width() <= 0) {
            return;
        }
        canvas.drawArc(oval, startAngle, sweepAngle, false, trackPaint);
        float filled = sweepAngle * filledFraction(currentValues, maxValues);
        if (filled != 0) {
            canvas.drawArc(oval, startAngle, filled, false, progressPaint);
        }
    }
}
