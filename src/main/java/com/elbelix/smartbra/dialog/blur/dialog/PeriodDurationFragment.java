/*
 * Wraps a PeriodDurationDialog in the blurred dialog fragment. initial creates the dialog from a
 * Context, setCurrentItem and getDuration delegate to that same instance, and onCreateDialog
 * attaches the listener and returns it. initial and setPeriodDurationDListener have to run first,
 * because this class creates neither the dialog nor the reference.
 */
package com.elbelix.smartbra.dialog.blur.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.elbelix.smartbra.dialog.PeriodDurationDialog;

import java.lang.ref.WeakReference;

public class PeriodDurationFragment extends BaseSupportBlurDialogFragment {

	private PeriodDurationDialog periodDurationDialog;
	
	/**
	 * A weak reference, so the listener can be collected while the fragment lives; the dialog then
	 * receives null.
	 */
	private WeakReference<PeriodDurationDialog.PeriodDurationDListener> wfPeriodDurationDListener;
	
	public void setPeriodDurationDListener(PeriodDurationDialog.PeriodDurationDListener l) {
		wfPeriodDurationDListener = new WeakReference<PeriodDurationDialog.PeriodDurationDListener>(l);
	}
	
	public int getDuration() {
		return periodDurationDialog.getDuration();
	}
	
	@Override
	public void initial(Context context) {
		periodDurationDialog = new PeriodDurationDialog(context);
	}
    
    /**
     * Radius 3, down-scale 4.0f, RenderScript on, and debug, action-bar blur and dimming off.
     */
    public static PeriodDurationFragment newDefaultInstance() {
    	PeriodDurationFragment fragment = new PeriodDurationFragment();

        // set default value
        fragment.setRadius(3);
        fragment.setDownScaleFactor(4.0f);
        fragment.setDebug(false);
        fragment.setBlurredActionBar(false);
        fragment.setUseRenderScript(true);

        return fragment;
    }
    
    public void setCurrentItem(int item) {
    	periodDurationDialog.setCurrentItem(item);
    }
    
    @NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// The dialog returned is the instance built in initial, which is why getDuration reflects
    	// it.
    	periodDurationDialog.setPeriodDurationDListener(wfPeriodDurationDListener.get());
		
		return periodDurationDialog;
	}
}
