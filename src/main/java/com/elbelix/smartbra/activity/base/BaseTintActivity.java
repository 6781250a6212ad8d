/*
 * Sets up the base state each activity shares: a translucent status bar tinted through
 * SystemBarTintManager, the stored user id, registration in the application's activity stack and
 * the app's directories. onCreate pushes the activity onto SmartBraApp's stack and onDestroy pops
 * it, after first cancelling the network handles registered under this class.
 */
package com.elbelix.smartbra.activity.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.view.Window;
import android.view.WindowManager;

import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.utils.DirUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseTintActivity extends BaseSDKActivity {
    /**
     * The activity itself, kept for subclasses that need an Activity or Context.
     */
    protected Activity mContext;
    /**
     * Created in onCreate; subclasses read its config for the status bar height, so they may use
     * it only after this onCreate has run.
     */
    protected SystemBarTintManager tintManager;
    /**
     * User id read from preferences at creation and not refreshed afterwards.
     */
    protected int uId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        tintManager = new SystemBarTintManager(this);
        // Starts with a transparent status bar so that content can draw behind it.
        setStatusBarTint(android.R.color.transparent);
        uId = PreferUtils.getUid(this);
        SmartBraApp.getApp().push(this);
        DirUtils.makeDirs();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy, so handles keyed on this class are stopped while the
        // activity is still intact.
        getApp().getNetHandleManager().cancelHandles(getClass());
        super.onDestroy();
        getApp().pop(this);
    }

    public SmartBraApp getApp() {
        return (SmartBraApp) getApplicationContext();
    }

    public int getStatusBarHeight() {
        return tintManager.getConfig().getStatusBarHeight();
    }

    public void setStatusBarAlpha(float alpha) {
        // Tinting needs KitKat or later; on older versions these calls do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tintManager.setStatusBarAlpha(alpha);
        }
    }

    public void setStatusBarTint(@ColorRes int res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
            getResources().getColor(res);
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Makes the status bar translucent so the tint set by the manager below shows through
            // it.
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
            // A new manager is built on every call, separate from the tintManager field.
            SystemBarTintManager manager = new SystemBarTintManager(this);
            manager.setStatusBarTintEnabled(true);
            manager.setStatusBarTintResource(res);//通知栏所需颜色
        }
    }

    /**
     * Same as the one-argument form, but status decides whether the tint is enabled.
     */
    public void setStatusBarTint(@ColorRes int res, boolean status) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
            getResources().getColor(res);
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
            SystemBarTintManager manager = new SystemBarTintManager(this);
            manager.setStatusBarTintEnabled(status);
            manager.setStatusBarTintResource(res);//通知栏所需颜色
        }
    }
}
