/*
 * A heart that grows around a fixed centre while it fades, with size and alpha derived from the
 * animated Point's y against the start y. setStartPosition also makes the start point the centre,
 * so later updates keep the image centred there.
 */
package com.elbelix.smartbra.widget.pnimate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elbelix.smartbra.R;

/**
 * 点爆动画
 */
public class PopAnimView extends BaseAnimView {

    private int cw, ch;

    /**
     * 整个爆炸动画的中心点
     */
    private Point centerPoint;

    public void setCenterPoint(Point centerPoint) {
        this.centerPoint = centerPoint;
    }

    public PopAnimView(Context context) {
        this(context, null);
    }

    public PopAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //设置图片
        setImageResource(R.mipmap.heart);
    }

    /**
     * 重写该方法,设置动画中心点
     */
    @Override
    public void setStartPosition(Point pointStart) {
        super.setStartPosition(pointStart);
        // Ensures centerPoint is set before updates run; a later setCenterPoint replaces it.
        this.centerPoint = pointStart;
    }

    /**
     * 更新动画处理逻辑
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Point point = (Point) animation.getAnimatedValue();
        int y = point.y;

        float fraction = y * 1.0f / mStartPoint.y;   // 0 -1
        setAlpha(fraction);
        fraction = 1 - fraction;

        // 根据进度计算图片大小
        cw = (int) (42 * fraction * 15);
        ch = (int) (33 * fraction * 15);

        // 动画中心点不变
        setX(centerPoint.x - cw / 2);
        setY(centerPoint.y - ch / 2);
        setLayoutParams(new RelativeLayout.LayoutParams(cw, ch));
    }
}
