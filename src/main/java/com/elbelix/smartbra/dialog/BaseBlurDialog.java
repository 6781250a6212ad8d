package com.elbelix.smartbra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.elbelix.smartbra.dialog.blur.BlurHelper;

/**
 * Dialog that blurs the activity behind it while it is shown. Subclasses configure the window
 * after super.onCreate, so the blur is put on the owner activity's window (in onStart), not on the
 * dialog's own.
 */
public class BaseBlurDialog extends Dialog {

    private static final float DOWN_SCALE_FACTOR = 4f;
    private static final int BLUR_RADIUS = 8;

    private View blurView;

    public BaseBlurDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (blurView == null) {
            blurView = BlurHelper.show(BlurHelper.findActivity(getContext()), DOWN_SCALE_FACTOR,
                    BLUR_RADIUS, false);
        }
    }

    @Override
    protected void onStop() {
        BlurHelper.hide(blurView);
        blurView = null;
        super.onStop();
    }
}
