/*
 * A BaseBlurDialog whose one-argument constructor applies the bo_mi_dialog style, while the
 * two-argument form passes any theme straight to the superclass.
 */
package com.elbelix.smartbra.dialog;

import android.content.Context;
import android.view.View;

import com.elbelix.smartbra.R;

public class BaseDarkBlurDialog extends BaseBlurDialog {
    public static final String TAG = "BaseDarkBlurDialog";
    private View coverView;
    private Context context;

    public BaseDarkBlurDialog(Context context) {
        this(context, R.style.bo_mi_dialog);
    }

    public BaseDarkBlurDialog(Context context, int theme) {
        super(context, theme);
    }

}
