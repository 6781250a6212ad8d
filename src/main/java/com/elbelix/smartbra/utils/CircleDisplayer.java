package com.elbelix.smartbra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Image loader displayer that shows the loaded image cropped to a circle (centre square of the
 * image), with margin transparent pixels left around the circle.
 */
public class CircleDisplayer implements BitmapDisplayer {

    private final int margin;

    public CircleDisplayer(int margin) {
        this.margin = margin;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(toCircle(bitmap));
    }

    private Bitmap toCircle(Bitmap src) {
        int side = Math.min(src.getWidth(), src.getHeight());
        if (side <= 0) {
            return src;
        }
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // centre the square crop of the source on the output
        Matrix matrix = new Matrix();
        matrix.setTranslate((side - src.getWidth()) / 2f, (side - src.getHeight()) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = Math.max(0, side / 2f - margin);
        new Canvas(out).drawCircle(side / 2f, side / 2f, radius, paint);
        return out;
    }
}
