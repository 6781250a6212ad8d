/*
 * Draws an avatar image with an optional count badge in its top-right corner, and carries the
 * account record it shows. showRedMarker renders the count into a private copy of the heart icon.
 * onDraw paints that bitmap over the image after normal drawing, and cleanMarker releases it. The
 * marker field is the state they share.
 */
package com.elbelix.smartbra.widget.care;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.ConnectAccountInfo;

public class CareImgView extends ImageView {

    private Bitmap marker;

    private ConnectAccountInfo info;
    private int loveCount;

    public void setInfo(ConnectAccountInfo info) {
        this.info = info;
    }

    public ConnectAccountInfo getInfo() {
        return info;
    }

    public CareImgView(Context context) {
        super(context);
    }

    public CareImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CareImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Counts of 99 or more are capped at 99, and 0 removes the badge. A negative count is not
     * capped and is drawn with its minus sign.
     */
    public void showRedMarker(int count) {
        if (count >= 99) {
            count = 99;
        }
        if (count != 0) {
            // copy(ARGB_8888, true) gives a mutable bitmap, which the Canvas below needs in order
            // to draw the count onto it.
            marker = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.icon_heart_tip).copy(Bitmap.Config.ARGB_8888, true);
            Paint textPaint = new Paint();
            textPaint.setTextSize(Utils.dip2px(getContext(), 10));
            textPaint.setAntiAlias(true);
            textPaint.setColor(getResources().getColor(R.color.white));

            Canvas canvas = new Canvas(marker);
            RectF rect = new RectF(0, 0, marker.getWidth(), marker.getHeight());
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Centres the text vertically, since font-metric top is negative and bottom is
            // positive. For a 40 px badge with top -11 and bottom 3, the baseline is (40 + 0 - 3 +
            // 11) / 2 = 24.
            float baseline = (rect.bottom + rect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
            textPaint.setTextAlign(Paint.Align.CENTER);// 设置文字水平居中，x会自动移动到中间
            textPaint.measureText(String.valueOf(count));
            canvas.drawText(String.valueOf(count), rect.centerX(), baseline, textPaint);
            canvas.setBitmap(null);
            invalidate();
        } else {
            cleanMarker();
        }
    }


    public void cleanMarker() {
        if (marker != null) {
            marker.recycle();
            marker = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (marker != null) {
            canvas.drawBitmap(marker, getWidth() - marker.getWidth(), 0, null);
        }
    }
}
