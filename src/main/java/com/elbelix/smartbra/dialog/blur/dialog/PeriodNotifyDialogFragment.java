/*
 * Puts a NotifyDaysDialog inside the blurred dialog fragment. initial creates the dialog,
 * setCurrentItem and getNotifyDay forward to it, and onCreateDialog gives it the listener before
 * returning it. initial and setNotifyDayListener are both needed before the dialog is created,
 * since the fragment makes neither object itself.
 */
package com.elbelix.smartbra.dialog.blur.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.elbelix.smartbra.dialog.NotifyDaysDialog;

import java.lang.ref.WeakReference;

public class PeriodNotifyDialogFragment extends BaseSupportBlurDialogFragment {

	private NotifyDaysDialog notifyDaysDialog;
	
	/**
	 * Held through a weak reference, so a collected listener arrives at the dialog as null.
	 */
	private WeakReference<NotifyDaysDialog.NotifyDayListener> wfNotifyDayListener;
	
	public void setNotifyDayListener(NotifyDaysDialog.NotifyDayListener l) {
		wfNotifyDayListener = new WeakReference<NotifyDaysDialog.NotifyDayListener>(l);
	}
	
	public int getNotifyDay() {
		return notifyDaysDialog.getNotifyDay();
	}
	
	@Override
	public void initial(Context context) {
		notifyDaysDialog = new NotifyDaysDialog(context);
	}
    
    /**
     * Same light blur as the other period fragments: radius 3, scale 4.0f, RenderScript on, every
     * other flag off.
     */
    public static PeriodNotifyDialogFragment newDefaultInstance() {
    	PeriodNotifyDialogFragment fragment = new PeriodNotifyDialogFragment();

        // set default value
        fragment.setRadius(3);
        fragment.setDownScaleFactor(4.0f);
        fragment.setDebug(false);
        fragment.setBlurredActionBar(false);
        fragment.setUseRenderScript(true);

        return fragment;
    }
    
    public void setCurrentItem(int item) {
    	notifyDaysDialog.setCurrentItem(item);
    }
    
    @NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	notifyDaysDialog.setNotifyDayListener(wfNotifyDayListener.get());
		
		return notifyDaysDialog;
	}
}
