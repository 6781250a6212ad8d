/*
 * Wraps a PeroidDayDialog in the blurred dialog fragment. initial builds the dialog from a
 * Context, setCurrentItem and getPeriodDays pass straight through to it, and onCreateDialog hands
 * it the listener and returns it. Both initial and setPeroidDayListener must be called before the
 * dialog is created.
 */
package com.elbelix.smartbra.dialog.blur.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.elbelix.smartbra.dialog.PeroidDayDialog;

import java.lang.ref.WeakReference;

public class PeriodDayFragment extends BaseSupportBlurDialogFragment {

	private PeroidDayDialog peroidDayDialog;
	
	/**
	 * Held weakly, so the fragment does not keep the listener alive; once it is collected, get()
	 * hands the dialog null.
	 */
	private WeakReference<PeroidDayDialog.PeroidDayListener> wfPeroidDayListener;
	
	public void setPeroidDayListener(PeroidDayDialog.PeroidDayListener l) {
		wfPeroidDayListener = new WeakReference<PeroidDayDialog.PeroidDayListener>(l);
	}
	
	public int getPeriodDays() {
		return peroidDayDialog.getPeriodDays();
	}
	
	@Override
	public void initial(Context context) {
		peroidDayDialog = new PeroidDayDialog(context);
	}
    
    /**
     * Uses radius 3 with debug and action-bar blur off; dimming keeps false.
     */
    public static PeriodDayFragment newDefaultInstance() {
    	PeriodDayFragment fragment = new PeriodDayFragment();

        // set default value
        fragment.setRadius(3);
        fragment.setDownScaleFactor(4.0f);
        fragment.setDebug(false);
        fragment.setBlurredActionBar(false);
        fragment.setUseRenderScript(true);

        return fragment;
    }
    
    public void setCurrentItem(int item) {
    	peroidDayDialog.setCurrentItem(item);
    }
    
    @NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	peroidDayDialog.setPeroidDayListener(wfPeroidDayListener.get());
		
		return peroidDayDialog;
	}
}
