/*
 * A heart image whose size and opacity follow its vertical progress: each update moves it to the
 * animated Point and resizes it.
 */
package com.elbelix.smartbra.widget.pnimate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elbelix.smartbra.R;

public class LoveAnimView extends BaseAnimView {

    private int cw, ch;

    public LoveAnimView(Context context) {
        this(context, null);
    }

    public LoveAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoveAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //设置图片
        setImageResource(R.mipmap.heart);
    }

    /**
     * 更新动画处理逻辑
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Point point = (Point) animation.getAnimatedValue();
        int y = point.y;

        // Ratio of the current y to the start y. Example: start y 800 and current y 400 give 0.5,
        // so alpha is 0.5.
        float fraction = y * 1.0f / mStartPoint.y;   // 0 -1
        setAlpha(fraction);
        fraction = 1 - fraction;

        // 根据进度计算图片大小
        cw = (int) (42 * fraction * 10);
        ch = (int) (33 * fraction * 10);

        // 更新图片位置
        setX(point.x);
        setY(point.y);
        setLayoutParams(new RelativeLayout.LayoutParams(cw, ch));
    }
}
