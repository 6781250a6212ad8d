/*
 * Holds the six blur settings that the superclass reads through the overridden protected getters.
 * Each value can arrive in one of two ways: through the public setters, which the static factories
 * call, or through the argument bundle that onCreate copies back into the fields. When arguments
 * exist, onCreate overwrites whatever the setters stored; when none were set, the setter values
 * stand. initial is an empty hook that subclasses override to build their own dialog from a
 * Context before it is shown.
 */
package com.elbelix.smartbra.dialog.blur.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elbelix.smartbra.dialog.blur.SupportBlurDialogFragment;

/**
 * Stores the blur settings as plain fields and returns them through the overridden getters. A
 * field whose setter is never called keeps its Java default: radius 0, scale 0.0f, flags false.
 * newInstance also puts them in the arguments, which onCreate reads back.
 */
public class BaseSupportBlurDialogFragment extends SupportBlurDialogFragment{

    /**
     * The six keys are shared by newInstance, which writes them, and onCreate, which reads them.
     * If a key is changed on one side only, onCreate falls back to the Bundle default for that
     * setting (0, 0.0f or false).
     */
    private static final String BUNDLE_KEY_BLUR_RADIUS = "bundle_key_blur_radius";

    private static final String BUNDLE_KEY_DOWN_SCALE_FACTOR = "bundle_key_down_scale_factor";

    private static final String BUNDLE_KEY_DEBUG = "bundle_key_debug_effect";

    private static final String BUNDLE_KEY_DIMMING = "bundle_key_dimming_effect";

    private static final String BUNDLE_KEY_BLURRED_ACTION_BAR = "bundle_key_blurred_action_bar";

    private static final String BUNDLE_KEY_USE_RENDERSCRIPT = "bundle_key_use_renderscript";

    private int mRadius;

    private float mDownScaleFactor;

    private boolean mDebug;

    private boolean mDimming;

    private boolean mBlurredActionBar;

    private boolean mUseRenderScript;

    /**
     * Each value is stored twice: in the fields, so the getters answer at once, and in the
     * arguments, so onCreate restores them. For example, newInstance(8, 2.0f, ...) gives
     * getBlurRadius() 8 both before and after onCreate. The object built is always a
     * ScanDeviceBlurDialogFragment.
     */
    public static ScanDeviceBlurDialogFragment newInstance(int radius, float downScaleFactor, boolean dimming,
                                                        boolean debug, boolean blurredActionBar,
                                                        boolean useRenderScript) {
        ScanDeviceBlurDialogFragment fragment = new ScanDeviceBlurDialogFragment();

        fragment.setRadius(radius);
        fragment.setDownScaleFactor(downScaleFactor);
        fragment.setDimming(dimming);
        fragment.setDebug(debug);
        fragment.setBlurredActionBar(blurredActionBar);
        fragment.setUseRenderScript(useRenderScript);

        // Kept in the arguments too, so a fragment the system recreates reads them back in onCreate.
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_BLUR_RADIUS, radius);
        args.putFloat(BUNDLE_KEY_DOWN_SCALE_FACTOR, downScaleFactor);
        args.putBoolean(BUNDLE_KEY_DIMMING, dimming);
        args.putBoolean(BUNDLE_KEY_DEBUG, debug);
        args.putBoolean(BUNDLE_KEY_BLURRED_ACTION_BAR, blurredActionBar);
        args.putBoolean(BUNDLE_KEY_USE_RENDERSCRIPT, useRenderScript);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sets radius 10, down-scale 4.0f and the debug, action-bar and RenderScript flags, while
     * dimming keeps false. No arguments are attached, so onCreate leaves these values in place.
     * Subclasses declare their own static newDefaultInstance, which hides this one.
     */
    public static BaseSupportBlurDialogFragment newDefaultInstance() {
        ScanDeviceBlurDialogFragment fragment = new ScanDeviceBlurDialogFragment();

        // set default value
        fragment.setRadius(10);
        fragment.setDownScaleFactor(4.0f);
        fragment.setDebug(true);
        fragment.setBlurredActionBar(true);
        fragment.setUseRenderScript(true);

        return fragment;
    }

    public void setRadius(int mRadius) {
        this.mRadius = mRadius;
    }

    public void setUseRenderScript(boolean mUseRenderScript) {
        this.mUseRenderScript = mUseRenderScript;
    }

    public void setDebug(boolean mDebug) {
        this.mDebug = mDebug;
    }

    public void setBlurredActionBar(boolean mBlurredActionBar) {
        this.mBlurredActionBar = mBlurredActionBar;
    }

    public void setDimming(boolean mDimming) {
        this.mDimming = mDimming;
    }

    public void setDownScaleFactor(float mDownScaleFactor) {
        this.mDownScaleFactor = mDownScaleFactor;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // getArguments() returns null when setArguments was never called, as with the
        // newDefaultInstance factories.
        Bundle args = getArguments();
        if (args != null) {
            mRadius = args.getInt(BUNDLE_KEY_BLUR_RADIUS);
            mDownScaleFactor = args.getFloat(BUNDLE_KEY_DOWN_SCALE_FACTOR);
            mDimming = args.getBoolean(BUNDLE_KEY_DIMMING);
            mDebug = args.getBoolean(BUNDLE_KEY_DEBUG);
            mBlurredActionBar = args.getBoolean(BUNDLE_KEY_BLURRED_ACTION_BAR);
            mUseRenderScript = args.getBoolean(BUNDLE_KEY_USE_RENDERSCRIPT);
        }
    }


    /**
     * These getters are the only way the settings reach the superclass, so they return whatever
     * the fields hold at the moment of the call.
     */
    @Override
    protected boolean isDebugEnable() {
        return mDebug;
    }

    @Override
    protected boolean isDimmingEnable() {
        return mDimming;
    }

    @Override
    protected boolean isActionBarBlurred() {
        return mBlurredActionBar;
    }

    @Override
    protected float getDownScaleFactor() {
        return mDownScaleFactor;
    }

    @Override
    protected int getBlurRadius() {
        return mRadius;
    }

    @Override
    protected boolean isRenderScriptEnable() {
        return mUseRenderScript;
    }

    /**
     * Empty here; subclasses override it to create the dialog that their onCreateDialog returns,
     * so it must run before the dialog is requested.
     */
    public void initial(Context context) {

    }
}
