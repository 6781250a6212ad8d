/*
 * Draws a chart on a grid with labels in the left and bottom margins, but hands the plotting to a
 * TranslateCurve: data pairs are turned into pixel points here and passed on with paints, a
 * gradient shader and a content rectangle. onSizeChanged derives margins and spacing from the new
 * size, then pushes the shader, rectangle and freshly converted points to the curve. setData and
 * the label setters rerun those steps with the current values. onDraw has the curve draw first,
 * then the grid and labels over it.
 */
package com.elbelix.smartbra.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.Utils;

import java.util.ArrayList;

public class StepChartView extends RelativeLayout {

    public static final String TAG = "BaseChartView";

    private Paint curvePaint ;  // 曲线画笔
    private Paint gradientPaint ; // 渐变填充画笔
    private Paint overridePaint; //填充颜色
    /**
     * Pixel positions of the data, rebuilt as a new list on each conversion and handed to the
     * curve.
     */
    private ArrayList<PointF> PointFs;
    private float XScale = 8; //X轴刻度长度
    private float YScale = 40; //Y轴刻度长度
    private int XLength = 380; //X轴的长度
    private int YLength = 240; //Y轴的长度
    private Paint scalePaint;
    private int YScaleNum = 5;
    private int XScaleNum = 7;
    private ArrayList<String> XLabel = new ArrayList<String>();
    private ArrayList<String> YLabel = new ArrayList<String>();
    private float axisWidth; //轴线的宽度
    private Paint axisPaint; //轴线画笔
    private ArrayList<Float[]> data = new ArrayList<Float[]>();// 数据源
    private Shader mShader; // 渐变
    private int startColor; // 开始颜色
    private int middleColor; // 中间颜色
    private int endColor; // 结束颜色
    private float XLabelWidth; //Y轴刻度label区域的宽度
    private float labelHeight; //label高
    private static final float SMOOTHNESS = 0.3f;
    /**
     * Receives the stroke and fill paints, the gradient flag, shader, content rectangle and
     * points, and is asked to draw in onDraw.
     */
    private TranslateCurve curve;
    private int lineColor;
    private int lineWidth;
    private int overrideRectColor;
    private boolean isEnableGradient;
    private Float gap;

    public StepChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (attributeSet != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attributeSet, R.styleable.chart_view);
            XScaleNum = ta.getInt(R.styleable.chart_view_xScale, 7);
            YScaleNum = ta.getInt(R.styleable.chart_view_yScale, 5);
            lineColor = ta.getColor(R.styleable.chart_view_line_color, getResources().getColor(R.color.red));
            overrideRectColor = ta.getColor(R.styleable.chart_view_override_rect_color, getResources().getColor(R.color.transparent));
            isEnableGradient = ta.getBoolean(R.styleable.chart_view_is_enable_gradient, true);
            lineWidth = ta.getDimensionPixelSize(R.styleable.chart_view_line_width, Utils.dip2px(getContext(), 1));
            ta.recycle();
        }

        setWillNotDraw(false);
        initialDefaultLabel();

        //数据初始化
        initial();
    }


    /**
     * Paints are configured before the curve is created and given them, so it starts with the
     * attribute colour, width and gradient flag.
     */
    private void initial() {
        curvePaint = new Paint();
        gradientPaint = new Paint();
        scalePaint = new Paint();
        scalePaint.setColor(getResources().getColor(R.color.week_white2));
        scalePaint.setTextSize(Utils.dip2px(getContext(), 12));
        scalePaint.setAntiAlias(true);

        axisWidth = Utils.dip2FloatPx(getContext(), 0.5f);
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisWidth);
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(getResources().getColor(R.color.axis_colors));

        overridePaint = new Paint();
        overridePaint.setColor(overrideRectColor);

        startColor = getResources().getColor(R.color.care_gradient_start);
        middleColor = getResources().getColor(R.color.care_gradient_middle);
        endColor = getResources().getColor(R.color.care_gradient_end);


        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setAntiAlias(true);
        curvePaint.setColor(lineColor);
        curvePaint.setStrokeWidth(lineWidth);

        gradientPaint.setColor(Color.BLUE);
        gradientPaint.setStyle(Paint.Style.FILL);

        curve = new TranslateCurve(this);
        curve.setCurvePaint(curvePaint);
        curve.setGradientPaint(gradientPaint);
        curve.setIsEnableGradient(isEnableGradient);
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
        for (int i = 0; i < YScaleNum; i++) {
            YLabel.add((i + 1) + "km");
        }
        for (int j = 0; j < XScaleNum; j++) {
            if (j != 0) {
                XLabel.add(String.valueOf(j + 1));
            } else {
                // Only the first X label carries the month text from resources.
                XLabel.add((j + 1) + getResources().getString(R.string.text_month));
            }
        }
    }

    /**
     * setXLabel 重新设置X轴的刻度
     *
     * @param xLabel 新的X刻度
     */
    public void setXLabel(ArrayList<String> xLabel) {
        // Kept by reference. Spacing and points are recomputed by onSizeChanged, run here at the
        // current size so a chart already laid out follows the new count.
        XLabel = xLabel;
        XScaleNum = XLabel.size();
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    /**
     * setYLabel 重新设置Y轴的刻度
     *
     * @param yLabel 新的Y刻度
     */
    public void setYLabel(ArrayList<String> yLabel) {
        YLabel = yLabel;
        YScaleNum = YLabel.size();
        // Before the first layout getWidth and getHeight return 0, so this pass computes against
        // zero size and the framework's own onSizeChanged later replaces the result.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        XLength = w;
        YLength = h;
        // Left margin: width of the last Y label plus 25 px, so that label is taken as the widest.
        XLabelWidth = scalePaint.measureText(YLabel.get(YScaleNum - 1)) + 25;

        Rect textBounds = new Rect();   //文字的边框
        scalePaint.getTextBounds(YLabel.get(0), 0, YLabel.get(0).length(), textBounds);
        // Bottom margin for the X labels; half of it stays free above the top grid line.
        labelHeight = textBounds.height() + 30;

        // Height 300 and labelHeight 40 give (300 - 40 - 20) / 5 = 48 per band.
        YScale = (YLength - labelHeight - labelHeight / 2) / YScaleNum;
        XScale = (XLength - XLabelWidth) / XScaleNum;

        // Vertical gradient over the full height, three evenly spread stops of one colour with
        // alpha falling to zero.
        mShader = new LinearGradient(0, 0, 0, YLength,
                new int[]{Color.argb(0x99, 0xf8, 0x44, 0x4a), Color.argb(0x4b, 0xf8, 0x44, 0x4a),
                        Color.argb(0x00, 0xf8, 0x44, 0x4a)}, null, Shader.TileMode.CLAMP);
        curve.setShader(mShader);
        // The rectangle runs from the first to the last vertical rule and from the top line at
        // labelHeight / 2 to the baseline; margin 60, XScale 40 and 7 labels put its right edge at
        // 60 + 40 * 6 = 300.
        curve.setContentRect(new RectF(XLabelWidth, labelHeight / 2, XLabelWidth + XScale * (XScaleNum - 1), YLength - labelHeight));
        // Stored data is reconverted so the points follow the new spacing.
        converToPointFs(data);
    }

    /**
     * setData 通过可变Float数组设置图标数据
     */
    public void setData(ArrayList<Float[]> values) {
        // Kept by reference. Shader and rectangle are rebuilt from the current spacing, which
        // before the first size change still holds field defaults; onSizeChanged rebuilds them
        // once the view is sized.
        data = values;
        mShader = new LinearGradient(0, 0, 0, YLength,
                new int[]{Color.argb(0x99, 0xf8, 0x44, 0x4a), Color.argb(0x4b, 0xf8, 0x44, 0x4a),
                        Color.argb(0x00, 0xf8, 0x44, 0x4a)}, null, Shader.TileMode.CLAMP);
        curve.setContentRect(new RectF(XLabelWidth, labelHeight / 2, XLabelWidth + XScale * (XScaleNum - 1), YLength - labelHeight));
        curve.setShader(mShader);
        converToPointFs(values);
    }

    private void converToPointFs(ArrayList<Float[]> values) {
        PointFs = new ArrayList<>();
        int size = values.size();
        for (int i = 0; i < size; i++) {
            Float[] entry = values.get(i);
            PointF pointF = new PointF();
            // entry[0] is 1-based, so 1 lands on the first grid line and each further unit adds
            // XScale.
            pointF.x = (XLabelWidth + (XScale * (entry[0] - 1)));
            // 纵坐标值最大按30处理
            float value = entry[1] >= 31 ? 30 : entry[1];
            // Value / gap is the number of bands above the baseline: gap 10, value 30, YScale 48,
            // YLength 300 and labelHeight 40 give 300 - (144 + 40) = 116, the third line up. gap
            // must be non-null before non-empty data is converted.
            pointF.y = (YLength - (value / gap * YScale + labelHeight));
            PointFs.add(pointF);
        }
        curve.setData(PointFs);
    }

    /**
     * onDraw 遍历data信息进行绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The curve is drawn first, so the grid and labels appear over it.
        curve.draw(canvas);
        drawXYScale(canvas);
        drawScaleMarker(canvas);
    }

    private void drawXYScale(Canvas canvas) {
        // 绘制 X轴刻度
        for (int i = 0; i < XScaleNum; i++) {
            float x = XLabelWidth + (i * XScale);
            float y = YLength - labelHeight;

            // One vertical rule per X label, from the baseline up to labelHeight / 2.
            canvas.drawLine(x, y, x, labelHeight / 2, axisPaint);

        }

        // 绘制 Y轴刻度
        for (int i = 0; i <= YScaleNum; i++) {
            // YScaleNum + 1 lines, from the baseline up to the top line.
            float y = (YLength - labelHeight) - (i * YScale);
            canvas.drawLine(XLabelWidth, y, XLength, y, axisPaint);
        }
    }

    private void drawScaleMarker(Canvas canvas) {
        // 绘制Y轴刻度值
        for (int j = 0; j < YScaleNum; j++) {
            // A labelHeight-tall box centred on line j + 1, top and bottom given in reverse; the
            // baseline gets no Y label.
            RectF yLabelRect = new RectF(0, (YLength - labelHeight) - ((j + 1) * YScale) + labelHeight / 2,
                    XLabelWidth, (YLength - labelHeight) - ((j + 1) * YScale) - labelHeight / 2);
            Paint.FontMetricsInt fontMetrics = scalePaint.getFontMetricsInt();
            // Vertical centring: box midpoint minus the midpoint of the font's top and bottom
            // metrics.
            float baseline = (yLabelRect.bottom + yLabelRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
            curvePaint.setTextAlign(Paint.Align.CENTER);
            // The text starts at XLabelWidth / 4, since centerX is XLabelWidth / 2 and scalePaint
            // keeps its default left alignment.
            canvas.drawText(YLabel.get(j), yLabelRect.centerX() - XLabelWidth / 4, baseline, scalePaint);
        }
        // 绘制X轴刻度值
        for (int k = 0; k < XScaleNum; k++) {
            float halfWidth = scalePaint.measureText(XLabel.get(k)) / 2;
            float x = XLabelWidth + k * XScale;
            // The box spans YLength - labelHeight to YLength, centring the label in the bottom
            // margin.
            RectF xLabelRect = new RectF(x - halfWidth, (YLength - labelHeight / 2) + labelHeight / 2,
                    x + halfWidth, (YLength - labelHeight / 2) - labelHeight / 2);
            Paint.FontMetricsInt fontMetrics = scalePaint.getFontMetricsInt();
            float baseline = (xLabelRect.bottom + xLabelRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
            curvePaint.setTextAlign(Paint.Align.CENTER);
            // Starting half the text width left of the rule centres the label on it.
            canvas.drawText(XLabel.get(k), xLabelRect.centerX() - halfWidth, baseline,
                    scalePaint);
        }
    }
}
