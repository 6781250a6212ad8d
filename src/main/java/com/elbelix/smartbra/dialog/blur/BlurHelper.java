package com.elbelix.smartbra.dialog.blur;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Covers an activity's window with a blurred snapshot of itself, so that a dialog shown above it
 * sits on a blurred background. The snapshot is drawn down-scaled and blurred with a box blur in
 * Java, then stretched back over the whole window.
 */
public class BlurHelper {

    private static final String OVERLAY_TAG = "blur_helper_overlay";

    /**
     * Adds the blurred overlay to the activity's decor view. Returns it, or null when nothing was
     * added: no activity, a window not laid out yet, or an overlay already there.
     */
    public static View show(Activity activity, float downScaleFactor, int radius, boolean dimming) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        if (!(decor instanceof ViewGroup) || decor.findViewWithTag(OVERLAY_TAG) != null
                || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return null;
        }
        float scale = Math.max(downScaleFactor, 1f);
        int w = Math.max(1, (int) (decor.getWidth() / scale));
        int h = Math.max(1, (int) (decor.getHeight() / scale));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(w / (float) decor.getWidth(), h / (float) decor.getHeight());
        decor.draw(canvas);
        blur(bitmap, Math.max(radius, 1));

        ImageView overlay = new ImageView(activity);
        overlay.setTag(OVERLAY_TAG);
        overlay.setScaleType(ImageView.ScaleType.FIT_XY);
        overlay.setImageBitmap(bitmap);
        if (dimming) {
            overlay.setColorFilter(Color.argb(0x66, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        }
        ((ViewGroup) decor).addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }

    public static void hide(View overlay) {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    /**
     * The activity a dialog's context stands for, unwrapping context wrappers; null if none.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) (context instanceof Activity ? context : null);
    }

    /**
     * Two rounds of a separable box blur, which comes close to a Gaussian blur.
     */
    private static void blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int round = 0; round < 2; round++) {
            // each pass blurs along rows and writes transposed, so two passes cover both axes
            boxBlurRows(pixels, tmp, w, h, radius);
            boxBlurRows(tmp, pixels, h, w, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Averages every pixel of src (w x h, row by row) with its radius neighbours on the same row,
     * edges repeated, and stores the result transposed in dst (h x w).
     */
    private static void boxBlurRows(int[] src, int[] dst, int w, int h, int radius) {
        int div = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = src[row + Math.min(Math.max(i, 0), w - 1)];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int in = src[row + Math.min(x + radius + 1, w - 1)];
                int out = src[row + Math.max(x - radius, 0)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
