/*
 * Draws a chart line through data points as a chain of cubic Bézier segments and reveals it left
 * to right over 1.5 s. setData builds the complete path once, hands it to the PathMeasure and
 * starts the animator. On each frame the point at that fraction of the path's length is found; the
 * data points left of it, plus that point, are rebuilt into shownPath and shownGradientPath, and
 * StepChartView is invalidated so draw can paint them. cRect must be set before setData, because
 * every segment's control points are clamped to it. curvePaint must be set before draw, and
 * gradientPaint and the shader too when the gradient is enabled.
 */
package com.elbelix.smartbra.widget.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.elbelix.smartbra.utils.GDebug;

import java.util.ArrayList;

/**
 * 平滑过渡曲线
 */
public class TranslateCurve {

    public static final String TAG = "TranslateCurve";

    /**
     * Owning view; it supplies the Context and is invalidated on every animation frame.
     */
    private StepChartView stepChartView;

    /**
     * Holds fullPath after setData, so an animation fraction can be turned into a position along
     * the finished curve.
     */
    private PathMeasure pathMeasure;

    /**
     * 画笔
     */
    private Paint curvePaint, gradientPaint;
    /**
     * new 出来的 数据 路径
     */
    private Path fullPath, fullGradientPath, shownPath, shownGradientPath;

    /**
     * 外界数据
     */
    private ArrayList<PointF> data;
    /**
     * 动画
     */
    private ValueAnimator animator;
    /**
     * Content bounds: control points and data points are clamped inside it, and the gradient area
     * is dropped to its bottom edge.
     */
    private RectF cRect;
    private Context context;
    /**
     * Read both when paths are built and when they are drawn, so it should be set before setData
     * to keep the two consistent.
     */
    private boolean isEnableGradient;

    public void setContentRect(RectF cRect) {
        this.cRect = cRect;
    }

    public void setShader(Shader mShader) {
        this.mShader = mShader;
    }

    private Shader mShader;


    public void setCurvePaint(Paint curvePaint) {
        this.curvePaint = curvePaint;
    }

    public void setGradientPaint(Paint gradientPaint) {
        this.gradientPaint = gradientPaint;
    }

    public void setIsEnableGradient(boolean isEnableGradient) {
        this.isEnableGradient = isEnableGradient;
    }

    public TranslateCurve(StepChartView stepChartView) {
        this.stepChartView = stepChartView;
        this.context = stepChartView.getContext();
        fullPath = new Path();
        fullGradientPath = new Path();
        shownPath = new Path();
        shownGradientPath = new Path();
        pathMeasure = new PathMeasure();

        // Runs from 0 to 1 over 1500 ms; each value is used as a fraction of fullPath's length, so
        // the reveal eases in and out along the curve.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animatorUpdateListener);

    }

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            float value = (float) animator.getAnimatedValue();

            PointF pointF = new PointF();
            float[] pos = new float[2];
            // Example: a path 600 px long at value 0.5 gives the point 300 px along it; the
            // tangent is not needed, so null is passed.
            pathMeasure.getPosTan(pathMeasure.getLength() * value, pos, null);
            pointF.x = pos[0];
            pointF.y = pos[1];


            // 把 x 小于移动点 x 的所有数据点 加上移动点 组成新的点集
            ArrayList<PointF> list = makeNewPointFsWithEndPointF(pointF);
            // 根据 数据点。  生成path
            configPathWithPoints(list, shownPath, shownGradientPath);

            invalidate();
        }
    };

    /**
     * 根据当前移动的 x.y。 覆盖数据点。  生成新的数据点对象
     */
    private ArrayList<PointF> makeNewPointFsWithEndPointF(PointF endPoint) {
        // Only points strictly left of the moving point are kept, and the moving point is appended
        // last, so the list is never empty. Example: data x = 0, 100, 200 and moving x = 150 give
        // [0, 100, moving point].
        int length = data.size();
        ArrayList<PointF> cPoint = new ArrayList<PointF>();
        PointF pointF;

        for (int i = 0; i < length; i++) {

            pointF = data.get(i);
            if (pointF.x < endPoint.x) {
                cPoint.add(pointF);
            }
        }
        cPoint.add(endPoint);
        return cPoint;
    }


    private void invalidate() {
        stepChartView.invalidate();
    }


    /**
     * shownPath and shownGradientPath stay empty until the first animation frame, so an earlier
     * draw paints nothing.
     */
    public void draw(Canvas canvas) {

        // The gradient fill is painted before the stroke so the line stays on top; the shader is
        // reassigned on every draw, so a later setShader takes effect.
        if (isEnableGradient) {
            gradientPaint.setShader(mShader);
            canvas.drawPath(shownGradientPath, gradientPaint);
        }

        canvas.drawPath(shownPath, curvePaint);
    }

    /**
     * Resets both paths and rebuilds them from points. Each segment runs from the previous point
     * to the current one; its first handle continues the direction left by the previous segment,
     * and its second handle lies along the previous-to-next direction, so the tangent stays
     * continuous through each point.
     */
    private void configPathWithPoints(ArrayList<PointF> points, Path path, Path gradientPath) {

        gradientPath.reset();
        path.reset();


        int size = points.size();

        // An empty list leaves both paths reset and empty.
        if (size <= 0) return;
        float x = points.get(0).x;
        float y = points.get(0).y;
        path.moveTo(x, y);

        PointF curPoint;
        PointF prePoint;
        PointF nextPoint;
        // 控制点方向的单位增量
        float kx = 0;
        float ky = 0;
        float sl;
        float nextSl;
        float controlX;
        float controlY;
        float endControlX;
        float endControlY;


        if (isEnableGradient) {
            // The fill outline starts at the content's bottom-left corner and rises to the first
            // point.
            gradientPath.moveTo(cRect.left, cRect.bottom);
            gradientPath.lineTo(x, y);
        }


        for (int i = 1; i < size; i++) {

            curPoint = points.get(i);
            prePoint = points.get(i - 1);

            // Segment length; both handles scale with it, so longer segments get longer handles.
            sl = (float) Math.sqrt(Math.pow(curPoint.x - prePoint.x, 2) + Math.pow(curPoint.y - prePoint.y, 2));// 两点间距离

            controlX = prePoint.x + kx * sl;
            // Example: previous x 0, current x 100, length 100, kx 0.4 give 40, below the midpoint
            // 50, so it stays; capping at the midpoint keeps the curve from running backwards in
            // x.
            controlX = Math.min(controlX, (prePoint.x + curPoint.x) / 2);// 控制点 x 不超过两点中点

            controlY = prePoint.y + ky * sl;
            // 把下一个点作为  计算手把手辅助线的点
            nextPoint = (i + 1 < size) ? points.get(i + 1) : curPoint;
            nextSl = (float) Math.sqrt(Math.pow(nextPoint.x - prePoint.x, 2) + Math.pow(nextPoint.y - prePoint.y, 2));
            // Unit direction from the previous to the next point, times SMOOTHNESS. On the last
            // segment the next point is the current point, so the direction is the chord. A zero
            // distance yields 0 rather than a division by zero. The values stay in kx and ky for
            // the next iteration's first handle.
            kx = (nextSl != 0) ? (nextPoint.x - prePoint.x) / nextSl * SMOOTHNESS : 0;
            ky = (nextSl != 0) ? (nextPoint.y - prePoint.y) / nextSl * SMOOTHNESS : 0;
            endControlX = curPoint.x - kx * sl;
            // The second handle is kept at or right of the midpoint, mirroring the first handle's
            // cap.
            endControlX = Math.max(endControlX, (prePoint.x + curPoint.x) / 2);

            endControlY = curPoint.y - sl * ky;

            // make sure the control point in the content area

            if (controlX < cRect.left) controlX = cRect.left;
            if (controlX > cRect.right) controlX = cRect.right;
            if (controlY > cRect.bottom) controlY = cRect.bottom;
            if (controlY < cRect.top) controlY = cRect.top;
            if (endControlX < cRect.left) endControlX = cRect.left;
            if (endControlX > cRect.right) endControlX = cRect.right;
            if (endControlY > cRect.bottom) endControlY = cRect.bottom;
            if (endControlY < cRect.top) endControlY = cRect.top;


            // make sure point is in content area
            curPoint.x = (curPoint.x < cRect.left) ? cRect.left : curPoint.x;
            curPoint.x = (curPoint.x > cRect.right) ? cRect.right : curPoint.x;

            curPoint.y = curPoint.y > cRect.bottom ? cRect.bottom : curPoint.y;
            curPoint.y = curPoint.y < cRect.top ? cRect.top : curPoint.y;

            // curPoint was clamped in place, which changes the caller's PointF objects.
            path.cubicTo(controlX, controlY, endControlX, endControlY, curPoint.x, curPoint.y);
            if (isEnableGradient) {
                gradientPath.cubicTo(controlX, controlY, endControlX, endControlY, curPoint.x, curPoint.y);
            }
        }


        if (isEnableGradient) {
            x = points.get(points.size() - 1).x;
            // Drops from the last point's x to the bottom edge, so the gradient outline encloses
            // the area under the curve.
            gradientPath.lineTo(x, cRect.bottom);
        }


        // One point and no gradient gives a flat line to the right edge, but only when no
        // animation is running. setData builds its path before starting the animator, so a
        // single-point dataset still gets a measurable full path.
        if (points.size() == 1 && !isEnableGradient) {
            if (!animator.isRunning()) {
                PointF md = points.get(0);
                path.lineTo(cRect.right, md.y);

                GDebug.e(TAG, "curve size = 1; md.y = " + md.y);
            }
        }
    }

    /**
     * Handle length as a fraction of the segment length; larger values round the curve more.
     */
    private static final float SMOOTHNESS = 0.4f;


    /**
     * 外界调用数据的地方
     * 赋值 数据点
     */
    public void setData(ArrayList<PointF> data) {

        // Kept for animation frames, which filter these points against the moving point.
        this.data = data;
        configPathWithPoints(data, this.fullPath, this.fullGradientPath);
        pathMeasure.setPath(fullPath, false);
        // If an animation is already running it is not restarted; its remaining frames follow the
        // new full path, because pathMeasure was just updated.
        if (!animator.isRunning()) {
            animator.start();
        }
    }


}
