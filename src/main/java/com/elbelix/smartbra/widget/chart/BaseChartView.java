/*
 * Draws a line chart inside a RelativeLayout: a grid of vertical and horizontal rules, text labels
 * in the left and bottom margins, and a polyline through the data, optionally over a
 * gradient-filled area. The constructor reads styled attributes, builds default labels and sets up
 * paints. onLayout turns the measured size and label text into margins and grid spacing, which
 * onDraw then reads, so drawing relies on a layout pass having run. The label setters request a
 * new layout, while setData only redraws because the spacing does not depend on the data.
 */
package com.elbelix.smartbra.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.Utils;

import java.util.ArrayList;
import java.util.Random;

/**
 * 自定义图表的控件
 */

public class BaseChartView extends RelativeLayout {

    public static final String TAG = "BaseChartView";

    private int XPoint = 60; // X轴零刻度起始坐标
    private int YPoint = 260; // Y轴零刻度起始坐标
    private float XScale = 8; // X轴刻度长度
    private float YScale = 40;  // Y轴刻度长度
    private int XLength = 380; //X轴的长度
    private int YLength = 240; //Y轴的长度
    private int MaxDataSize = (int) (XLength / XScale);
    private int YScaleNum = 5;

    private int XScaleNum = 7;

    private ArrayList<String> XLabel = new ArrayList<String>();
    private ArrayList<String> YLabel = new ArrayList<String>();
    private float maxValue = 0;

    private Paint linePaint = new Paint();  // 折线画笔
    private Paint gradientPaint = new Paint(); // 渐变填充画笔
    private Paint scalePaint;
    private float axisWidth; //轴线的宽度
    private Paint axisPaint; //轴线画笔
    private ArrayList<Float[]> data = new ArrayList<Float[]>();// 数据源
    private Shader mShader; // 渐变
    private int startColor; // 开始颜色
    private int middleColor; // 中间颜色
    private int endColor; // 结束颜色
    private float XLabelWidth; //Y轴刻度label区域的宽度
    private float labelHeight; //label高
    private int lineColor;
    private int lineWidth;
    private boolean isEnableGradient;
    /**
     * Divisor that turns a data value into a count of grid bands above the baseline; it must be
     * non-null before non-empty data is drawn, because it is unboxed in the division.
     */
    private Float gap;

    /**
     * Without an attribute set the styled values keep their field defaults, so lineColor and
     * lineWidth stay 0 and the gradient is off.
     */
    public BaseChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (attributeSet != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attributeSet, R.styleable.chart_view);
            XScaleNum = ta.getInt(R.styleable.chart_view_xScale, 7);
            YScaleNum = ta.getInt(R.styleable.chart_view_yScale, 5);
            lineColor = ta.getColor(R.styleable.chart_view_line_color, getResources().getColor(R.color.red));
            isEnableGradient = ta.getBoolean(R.styleable.chart_view_is_enable_gradient, true);
            lineWidth = ta.getDimensionPixelSize(R.styleable.chart_view_line_width, Utils.dip2px(getContext(), 2));
            ta.recycle();
        }
        // ViewGroups skip onDraw unless this flag is cleared, so without it nothing here would be
        // drawn.
        setWillNotDraw(false);
        initialDefaultLabel();
        //数据初始化
        initial();
    }

    private void initial() {
        scalePaint = new Paint();
        scalePaint.setColor(getResources().getColor(R.color.week_white2));
        scalePaint.setTextSize(Utils.dip2px(getContext(), 12));
        scalePaint.setAntiAlias(true);

        axisWidth = Utils.dip2FloatPx(getContext(), 0.5f);
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisWidth);
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(getResources().getColor(R.color.week_white3));

        startColor = getResources().getColor(R.color.care_gradient_start);
        middleColor = getResources().getColor(R.color.care_gradient_middle);
        endColor = getResources().getColor(R.color.care_gradient_end);

    }


    public Float getGap() {
        return gap;
    }

    public void setGap(Float gap) {
        this.gap = gap;
    }

    /**
     * initialDefaultLabel 生成默认的刻度变量
     */
    private void initialDefaultLabel() {
        // With the default counts this yields Y labels 1km to 5km and X labels 1 to 7, where only
        // the first X label carries the month suffix.
        for (int i = 0; i < YScaleNum; i++) {
            YLabel.add((i + 1) + "km");
        }
        for (int j = 0; j < XScaleNum; j++) {
            if (j != 0) {
                XLabel.add(String.valueOf(j + 1));
            } else {
                XLabel.add(String.valueOf(j + 1) + "月");
            }
        }
    }

    /**
     * setXLabel 重新设置X轴的刻度
     *
     * @param xLabel 新的X刻度
     */
    public void setXLabel(ArrayList<String> xLabel) {
        // The list is kept by reference and the count follows its size. Spacing is recomputed in
        // onLayout, so a new layout and draw are requested.
        XLabel = xLabel;
        XScaleNum = XLabel.size();
        requestLayout();
        invalidate();
    }

    /**
     * setYLabel 重新设置Y轴的刻度
     *
     * @param yLabel 新的Y刻度
     */
    public void setYLabel(ArrayList<String> yLabel) {
        // Kept by reference like the X labels; the list must not be empty, since onLayout reads
        // its first and last entries.
        YLabel = yLabel;
        YScaleNum = YLabel.size();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        XLength = getMeasuredWidth();
        YLength = getMeasuredHeight();
        // The left margin is the width of the last Y label plus 25 px, so that label is taken as
        // the one needing the most room.
        XLabelWidth = scalePaint.measureText(YLabel.get(YScaleNum - 1)) + 25;

        Rect textBounds = new Rect();   //文字的边框
        scalePaint.getTextBounds(YLabel.get(0), 0, YLabel.get(0).length(), textBounds);
        labelHeight = textBounds.height() + 30;

        // Height left after the bottom margin and the half margin on top, split into YScaleNum
        // bands: height 300 and labelHeight 40 give (300 - 40 - 20) / 5 = 48.
        YScale = (YLength - labelHeight - labelHeight / 2) / YScaleNum;
        // Width 380, margin 60 and 7 labels give 320 / 7 ≈ 45.7, so the last vertical rule sits
        // one column short of the right edge.
        XScale = (XLength - XLabelWidth) / XScaleNum;

        // Vertical gradient over the full height with three evenly spread stops of one colour
        // whose alpha falls to zero, so the fill fades out toward the bottom.
        mShader = new LinearGradient(0, 0, 0, YLength,
                new int[]{Color.argb(0x99, 0xf8, 0x44, 0x4a), Color.argb(0x4b, 0xf8, 0x44, 0x4a),
                        Color.argb(0x00, 0xf8, 0x44, 0x4a)}, null, Shader.TileMode.CLAMP);

    }

    /**
     * setData 通过可变Float数组设置图标数据
     */
    public void setData(ArrayList<Float[]> data) {
        // Kept by reference; spacing does not depend on the data, so only a redraw is requested.
        this.data = data;
        invalidate();

    }

    /**
     * onDraw 遍历data信息进行绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLUE);
        // 绘制X轴刻度
        for (int i = 0; i < XScaleNum; i++) {
            float x = XLabelWidth + (i * XScale);
            float y = YLength - labelHeight;
            canvas.drawLine(x, y, x, labelHeight / 2, axisPaint);

        }

        // 绘制Y轴刻度
        for (int i = 0; i <= YScaleNum; i++) {
            // The loop runs YScaleNum + 1 times to include the baseline; with the spacing from
            // onLayout the last line lands at labelHeight / 2, e.g. 260 - 5 * 48 = 20.
            float y = (YLength - labelHeight) - (i * YScale);
            canvas.drawLine(XLabelWidth, y, XLength, y, axisPaint);
        }

        // 绘制Y轴刻度值，它们水平排列，
        for (int j = 0; j < YScaleNum; j++) {
            // A box labelHeight tall centred on grid line j + 1, with top and bottom given in
            // reverse order; label j sits beside line j + 1, so the baseline gets no Y label.
            RectF yLabelRect = new RectF(0, (YLength - labelHeight) - ((j + 1) * YScale) + labelHeight / 2,
                    XLabelWidth, (YLength - labelHeight) - ((j + 1) * YScale) - labelHeight / 2);
            Paint.FontMetricsInt fontMetrics = scalePaint.getFontMetricsInt();
            float baseline = (yLabelRect.bottom + yLabelRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
            linePaint.setTextAlign(Paint.Align.CENTER);
            // centerX is XLabelWidth / 2, so the text starts at XLabelWidth / 4; scalePaint keeps
            // its default left alignment.
            canvas.drawText(YLabel.get(j), yLabelRect.centerX() - XLabelWidth / 4, baseline, scalePaint);
        }

        // 绘制X轴刻度值，它们水平排列，
        for (int k = 0; k < XScaleNum; k++) {
            float halfWidth = scalePaint.measureText(XLabel.get(k)) / 2;
            float x = XLabelWidth + k * XScale;
            // The box spans from YLength - labelHeight to YLength, so the labels are centred in
            // the bottom margin.
            RectF xLabelRect = new RectF(x - halfWidth, (YLength - labelHeight / 2) + labelHeight / 2,
                    x + halfWidth, (YLength - labelHeight / 2) - labelHeight / 2);
            Paint.FontMetricsInt fontMetrics = scalePaint.getFontMetricsInt();
            float baseline = (xLabelRect.bottom + xLabelRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
            linePaint.setTextAlign(Paint.Align.CENTER);
            // Starting the text half its width left of the rule centres each label on its vertical
            // rule.
            canvas.drawText(XLabel.get(k), xLabelRect.centerX() - halfWidth, baseline,
                    scalePaint);
        }
        // 开始绘制图表
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);

        gradientPaint.setColor(Color.BLUE);
        gradientPaint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        Path fillPath = new Path();// 空区域的渲染路径
        if (isEnableGradient)
            fillPath.moveTo(XLabelWidth, YLength - labelHeight);
        for (int i = 0; i < data.size(); i++) {
            Float[] point = data.get(i);
            // point[0] is a 1-based X position, so 1 lands on the first grid line. With gap 10,
            // value 25, YScale 48, YLength 300 and labelHeight 40, y = 300 - (2.5 * 48 + 40) = 140.
            float steps = point[1] / gap;
            float pointY = (YLength - (steps * YScale + labelHeight));

            if (i == 0) {
                path.moveTo(XLabelWidth + (XScale * (point[0] - 1)), pointY);
            } else {
                path.lineTo(XLabelWidth + (XScale * (point[0] - 1)), pointY);
            }
            if (isEnableGradient)
                fillPath.lineTo(XLabelWidth + (XScale * (point[0] - 1)), pointY);

            if (maxValue < pointY) {
                maxValue = pointY;

            }

        }
        Random random = new Random();
        float temp = random.nextFloat();
        int x = YLength;
        float y = YScale;

        float dayy = labelHeight;
        // Dropping from the last point back to the baseline lets the fill close along the baseline
        // to its start.
        if (isEnableGradient && !data.isEmpty()) {
            Float[] last = data.get(data.size() - 1);
            fillPath.lineTo(XLabelWidth + (XScale * (last[0] - 1)), YLength - labelHeight);
        }

        // 只有一个数据点时画一条到末端的水平线
        if (data.size() == 1) {
            Float[] v = data.get(0);
            path.lineTo(XLabelWidth + (XScale * (XScaleNum)), YLength - (v[1] / gap * YScale + labelHeight));
        }

        // Fill is drawn before the line so the line stays on top.
        if (isEnableGradient) {
            gradientPaint.setShader(mShader);
            canvas.drawPath(fillPath, gradientPaint);
        }

        canvas.drawPath(path, linePaint);

    }
}
