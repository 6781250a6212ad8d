/*
 * View helper that replaces the default scroll-X and hardware-acceleration calls with direct calls
 * on the wrapped view, which these platform levels provide.
 */
package com.android.custom.widget.hlistview.util.v14;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.android.custom.widget.hlistview.util.ViewHelperFactory;

public class ViewHelper14 extends ViewHelperFactory.ViewHelperDefault {
    public ViewHelper14(View view) {
        super(view);
    }

    /**
     * The annotation only quiets lint checks; it adds no runtime version check.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void setScrollX(int value) {
        view.setScrollX(value);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean isHardwareAccelerated() {
        return view.isHardwareAccelerated();
    }
}
