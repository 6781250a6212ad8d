/*
 * Shows a PrePeriodDateDialog inside the blurred dialog fragment. initial creates the dialog from
 * a Context, getDay, getMonth and getYear each read from that instance, and onCreateDialog
 * attaches the listener and returns it. initial and setPrePeroidDayListener must both be called
 * before the dialog is created, since neither object is made here.
 */
package com.elbelix.smartbra.dialog.blur.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.elbelix.smartbra.dialog.PrePeriodDateDialog;

import java.lang.ref.WeakReference;

public class PrePeriodDateFragment extends BaseSupportBlurDialogFragment {

	private PrePeriodDateDialog prePeriodDateDialog;
	
	/**
	 * Weakly held, so the fragment does not keep the listener alive; once collected, the dialog
	 * gets null.
	 */
	private WeakReference<PrePeriodDateDialog.PrePeroidDateListener> wfPrePeroidDateListener;
	
	public void setPrePeroidDayListener(PrePeriodDateDialog.PrePeroidDateListener l) {
		wfPrePeroidDateListener = new WeakReference<PrePeriodDateDialog.PrePeroidDateListener>(l);
	}
	
	@Override
	public void initial(Context context) {
		prePeriodDateDialog = new PrePeriodDateDialog(context);
	}
	
	public int getDay() {
		return prePeriodDateDialog.getDay();
	}
	
	public int getMonth() {
		return prePeriodDateDialog.getMonth();
	}
	
	public int getYear() {
		return prePeriodDateDialog.getYear();
	}
    
    /**
     * Radius 3, scale 4.0f, RenderScript on, and debug, action-bar blur and dimming off.
     */
    public static PrePeriodDateFragment newDefaultInstance() {
    	PrePeriodDateFragment fragment = new PrePeriodDateFragment();

        // set default value
        fragment.setRadius(3);
        fragment.setDownScaleFactor(4.0f);
        fragment.setDebug(false);
        fragment.setBlurredActionBar(false);
        fragment.setUseRenderScript(true);

        return fragment;
    }

    @NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Returns the instance from initial, so the date getters read the same dialog that is
    	// shown.
    	prePeriodDateDialog.setPrePeroidDayListener(wfPrePeroidDateListener.get());
    	
		return prePeriodDateDialog ;
	}


}
