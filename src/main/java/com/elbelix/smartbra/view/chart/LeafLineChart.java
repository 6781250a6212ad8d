/*
 * Draws a line chart inside the padding: onDraw first sizes the plot so Y labels fit to its left
 * and X labels below, then draws ticks, labels, optional grid lines and axis lines, and last hands
 * each line with points to drawLine inside a clip whose right edge follows reveal.
 * showWithAnimation moves reveal from 0 to 1 so the lines appear from left to right. One Paint
 * serves every drawing step, so each step sets the style, colour, width and alignment it needs
 * before drawing.
 */
package com.elbelix.smartbra.view.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.elbelix.smartbra.view.chart.bean.Axis;
import com.elbelix.smartbra.view.chart.bean.AxisValue;
import com.elbelix.smartbra.view.chart.bean.Line;
import com.elbelix.smartbra.view.chart.bean.PointValue;
import com.elbelix.smartbra.view.chart.support.Chart;

import java.util.List;

/**
 * Line chart: X labels under the plot and Y labels at its left, each spread evenly from the origin
 * to the far end, optional grid lines, and lines through points whose x and y run 0..1 over that
 * span. showWithAnimation draws the lines in from the left.
 */
public class LeafLineChart extends View implements Chart {

    private Axis axisX;
    private Axis axisY;
    private List<Line> lines;
    /**
     * Share of the plot width, 0..1, that the line clip exposes; only the animator changes it, and
     * it stays wherever an animation last left it when new data is set.
     */
    private float reveal = 1f;
    private ValueAnimator animator;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;

    public LeafLineChart(Context context) {
        this(context, null);
    }

    public LeafLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeafLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    @Override
    public Axis getAxisX() {
        return axisX;
    }

    @Override
    public void setAxisX(Axis axis) {
        axisX = axis;
        invalidate();
    }

    @Override
    public Axis getAxisY() {
        return axisY;
    }

    @Override
    public void setAxisY(Axis axis) {
        axisY = axis;
        invalidate();
    }

    public void setChartData(List<Line> lines) {
        this.lines = lines;
        invalidate();
    }

    /** Draws the lines in over duration ms; 0 or less shows them at once. */
    public void showWithAnimation(int duration) {
        if (animator != null) {
            // Cancelling first keeps an earlier animator from writing reveal alongside the new
            // one.
            animator.cancel();
        }
        if (duration <= 0) {
            reveal = 1f;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                reveal = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // end() jumps reveal to its final value 1 and stops further frame updates on a view
            // that is no longer shown.
            animator.end();
        }
        super.onDetachedFromWindow();
    }

    private static int size(Axis axis) {
        return axis == null || axis.getValues() == null ? 0 : axis.getValues().size();
    }

    private static String label(AxisValue value) {
        return value == null || value.getLabel() == null ? "" : value.getLabel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float gap = 4 * density;
        float yLabelWidth = 0;
        for (int i = 0; i < size(axisY); i++) {
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(label(axisY.getValues().get(i))));
        }
        float lastXLabelWidth = size(axisX) > 0 ? paint.measureText(label(axisX.getValues().get(size(axisX) - 1))) : 0;
        // Left clears the widest Y label plus a gap; right keeps half of the last X label, which
        // is centred on the far end, or the gap if that is larger; top keeps half a text height so
        // the top Y label, centred on its tick, is not cut; bottom keeps one text row and a gap
        // for the X labels.
        float left = getPaddingLeft() + yLabelWidth + gap;
        float right = getWidth() - getPaddingRight() - Math.max(lastXLabelWidth / 2f, gap);
        float top = getPaddingTop() + textHeight / 2f;
        float bottom = getHeight() - getPaddingBottom() - textHeight - gap;
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        // Restores the 1dp stroke for axis and grid lines, since drawLine leaves the paint at the
        // last line's width from the previous frame.
        paint.setStrokeWidth(density);

        int nx = size(axisX);
        if (nx > 0) {
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < nx; i++) {
                // Ticks are spaced evenly: with 5 labels, left 40 and right 240 they fall at 40,
                // 90, 140, 190 and 240; a single label sits at left, which also avoids dividing by
                // zero.
                float x = nx == 1 ? left : left + (right - left) * i / (nx - 1);
                // The first tick lies on the Y axis line, so it gets no grid line.
                if (axisX.isHasLines() && i > 0) {
                    paint.setColor(axisX.getAxisLineColor());
                    canvas.drawLine(x, top, x, bottom, paint);
                }
                if (axisX.isShowText()) {
                    paint.setColor(axisX.getTextColor());
                    // Subtracting ascent, which is negative, puts the top of the text one gap
                    // below the axis.
                    canvas.drawText(label(axisX.getValues().get(i)), x, bottom + gap - fm.ascent, paint);
                }
            }
            paint.setColor(axisX.getAxisColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        int ny = size(axisY);
        if (ny > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < ny; i++) {
                float y = ny == 1 ? bottom : bottom - (bottom - top) * i / (ny - 1);
                if (axisY.isHasLines() && i > 0) {
                    paint.setColor(axisY.getAxisLineColor());
                    canvas.drawLine(left, y, right, y, paint);
                }
                if (axisY.isShowText()) {
                    paint.setColor(axisY.getTextColor());
                    // Offsetting by half of ascent plus descent centres the text vertically on the
                    // tick.
                    canvas.drawText(label(axisY.getValues().get(i)), left - gap, y - (fm.ascent + fm.descent) / 2f, paint);
                }
            }
            paint.setColor(axisY.getAxisColor());
            canvas.drawLine(left, top, left, bottom, paint);
        }

        if (lines == null) {
            return;
        }
        canvas.save();
        // The clip runs 20dp past the revealed width, so at full reveal the point circles and
        // labels at the right end are not cut; the whole height stays visible.
        canvas.clipRect(0, 0, left + (right - left) * reveal + 20 * density, getHeight());
        for (Line line : lines) {
            if (line != null && line.getValues() != null && !line.getValues().isEmpty()) {
                drawLine(canvas, line, left, top, right, bottom);
            }
        }
        canvas.restore();
    }

    /**
     * Maps each point's 0..1 x and y onto the plot, y growing upward, and joins the points in list
     * order.
     */
    private void drawLine(Canvas canvas, Line line, float left, float top, float right, float bottom) {
        List<PointValue> points = line.getValues();
        path.reset();
        float prevX = 0, prevY = 0;
        for (int i = 0; i < points.size(); i++) {
            float x = left + (right - left) * points.get(i).getX();
            float y = bottom - (bottom - top) * points.get(i).getY();
            if (i == 0) {
                path.moveTo(x, y);
            } else if (line.isCubic()) {
                float midX = (prevX + x) / 2f;
                path.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (line.isFill()) {
            // The fill copies the stroke path, drops to the bottom at the last point, runs back
            // along the bottom to the first point's x and closes, covering the area under the
            // line.
            Path area = new Path(path);
            area.lineTo(prevX, bottom);
            area.lineTo(left + (right - left) * points.get(0).getX(), bottom);
            area.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.getFillColor());
            canvas.drawPath(area, paint);
        }
        // The fill is painted first so the stroke and then the point circles lie over it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.getLineWidth() * density);
        paint.setColor(line.getLineColor());
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        float radius = line.getPointRadius() * density;
        for (PointValue point : points) {
            float x = left + (right - left) * point.getX();
            float y = bottom - (bottom - top) * point.getY();
            paint.setColor(line.getPointColor());
            canvas.drawCircle(x, y, radius, paint);
            if (line.isHasLabels() && point.getLabel() != null) {
                paint.setColor(line.getLabelColor());
                // Labels sit 4dp above the top of each point circle, centred on it.
                canvas.drawText(point.getLabel(), x, y - radius - 4 * density, paint);
            }
        }
    }
}
