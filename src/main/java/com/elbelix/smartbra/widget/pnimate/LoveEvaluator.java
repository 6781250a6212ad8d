/*
 * Turns an animation fraction into a point on a quadratic Bézier curve between the animated start
 * and end points, bent toward a control point fixed at construction.
 */
package com.elbelix.smartbra.widget.pnimate;

import android.animation.TypeEvaluator;
import android.graphics.Point;

/**
 * 贝塞尔 点轨迹处理器
 */
public class LoveEvaluator implements TypeEvaluator<Point> {

    /**
     * Control point: the curve bends toward it but does not pass through it.
     */
    private Point dirPoint;

    public LoveEvaluator(Point dirPoint) {
        this.dirPoint = dirPoint;
    }

    /**
     * 二阶贝塞尔公式：
     * B(t) = P0*(1-t)^2+2*P1*t*(1-t)+P2*t^2, t∈[0，1]
     *
     * @param fraction   T 时间占比
     * @param startValue 起点
     * @param endValue   终点
     */
    @Override
    public Point evaluate(float fraction, Point startValue, Point endValue) {

        // Example: start (0,0), control (100,0), end (100,100), fraction 0.5 give x = 0.5·100 +
        // 0.25·100 = 75 and y = 0.25·100 = 25; results are truncated to int.
        int x = (int) (Math.pow(1 - fraction, 2) * startValue.x
                + 2 * fraction * (1 - fraction) * dirPoint.x
                + Math.pow(fraction, 2) * endValue.x);

        int y = (int) (Math.pow(1 - fraction, 2) * startValue.y
                + 2 * fraction * (1 - fraction) * dirPoint.y
                + Math.pow(fraction, 2) * endValue.y);

        return new Point(x, y);
    }
}
