package com.elbelix.smartbra.dialog.blur;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.elbelix.smartbra.utils.DebugLog;

/**
 * Support DialogFragment that blurs the activity behind its dialog while the dialog is shown.
 * Subclasses tune the blur through the protected hooks. The blur always runs in Java, so
 * isRenderScriptEnable() is read by nobody, and the snapshot is the whole window, so
 * isActionBarBlurred() changes nothing either.
 */
public class SupportBlurDialogFragment extends DialogFragment {

    private View blurView;

    @Override
    public void onStart() {
        // blur before the dialog is shown, so the dialog's own blur (if any) finds it and steps back
        if (blurView == null) {
            long start = System.currentTimeMillis();
            blurView = BlurHelper.show(getActivity(), getDownScaleFactor(), getBlurRadius(),
                    isDimmingEnable());
            if (isDebugEnable()) {
                DebugLog.e("SupportBlurDialogFragment blur: " + (System.currentTimeMillis() - start) + " ms");
            }
        }
        super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        removeBlur();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        removeBlur();
        super.onDestroyView();
    }

    private void removeBlur() {
        BlurHelper.hide(blurView);
        blurView = null;
    }

    protected boolean isDebugEnable() {
        return false;
    }

    protected boolean isDimmingEnable() {
        return false;
    }

    protected boolean isActionBarBlurred() {
        return false;
    }

    protected float getDownScaleFactor() {
        return 4f;
    }

    protected int getBlurRadius() {
        return 8;
    }

    protected boolean isRenderScriptEnable() {
        return false;
    }
}
