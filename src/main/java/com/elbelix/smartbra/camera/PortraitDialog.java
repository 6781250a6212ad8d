/*
 * Bottom-sheet dialog for choosing where a new portrait comes from. Any tap on one of its three
 * views dismisses the dialog. A gallery tap then passes TYPE_GALLERY to the callback given at
 * construction, and a camera tap passes TYPE_CAMERA. Cancel only closes.
 */
package com.elbelix.smartbra.camera;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elbelix.smartbra.R;

/**
 * 头像选择底部弹框：相册 / 拍照 / 取消
 */
public class PortraitDialog extends Dialog implements View.OnClickListener {

    public static final int TYPE_GALLERY = 160;
    public static final int TYPE_CAMERA = 161;

    private UserInfoCallBack callBack;

    public PortraitDialog(Context context, int theme, UserInfoCallBack callBack) {
        super(context, theme);
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because the framework
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_portrait);
        findViewById(R.id.photo).setOnClickListener(this);
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // A transparent window background together with the MATCH_PARENT width below lets the
        // layout's own background span the bottom edge from side to side, instead of sitting
        // inside the theme's dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed on every tap, cancel included, before the null check, so it
        // still closes when no callback was given.
        dismiss();
        int id = v.getId();
        if (callBack == null) {
            return;
        }
        if (id == R.id.photo) {
            callBack.refreshUserPortrait(TYPE_GALLERY);
        } else if (id == R.id.camera) {
            callBack.refreshUserPortrait(TYPE_CAMERA);
        }
    }
}
