/*
 * Extends the API 14 helper by posting runnables through the view's own postOnAnimation, which
 * runs them on the next animation frame.
 */
package com.android.custom.widget.hlistview.util.v16;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.android.custom.widget.hlistview.util.v14.ViewHelper14;

public class ViewHelper16 extends ViewHelper14 {
    public ViewHelper16(View view) {
        super(view);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void postOnAnimation(Runnable action) {
        view.postOnAnimation(action);
    }
}
