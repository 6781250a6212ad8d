/*
 * Draws the normal ImageView content into an offscreen layer, then erases every pixel outside a
 * circle with a destination-out paint before the layer is composited back. The result is a round
 * image. The path object is reused and rebuilt on each draw from the current size and padding.
 */
package com.android.custom.widget.roundimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image clipped to the largest circle centred in its content area.
 */
public class CircleImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_OUT removes destination pixels wherever the mask paints, so drawing the path clears
        // what lies under it instead of adding a colour.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no content area left after padding there is no circle to fit, so the image itself
        // is not drawn either.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The layer confines the erase; without it the mask would also clear whatever lies beneath
        // this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // erase everything outside the circle
        outside.reset();
        // Inverse fill covers everything outside the circle, which is the part to erase.
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        // The radius is half the shorter side: 200×120 content gives radius 60 at the content
        // centre, so the wider sides are cut off.
        outside.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.drawPath(outside, maskPaint);
        canvas.restoreToCount(layer);
    }
}
