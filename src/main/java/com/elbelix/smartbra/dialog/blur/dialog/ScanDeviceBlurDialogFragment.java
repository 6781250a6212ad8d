/*
 * Builds a new ScanCompatDialog from the fragment's own context on each onCreateDialog call and
 * passes it the scan listener; unlike the period fragments, it needs no initial call.
 */
package com.elbelix.smartbra.dialog.blur.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.elbelix.smartbra.bluetooth.scanner.ScanCompatDialog;

public class ScanDeviceBlurDialogFragment extends BaseSupportBlurDialogFragment {

	private ScanCompatDialog compatDialog;
	/**
	 * Held strongly and passed through as is, so it is null if setOnScanListener was never called.
	 */
	private ScanCompatDialog.OnScanListener onScanListener;

	public void setOnScanListener(ScanCompatDialog.OnScanListener onScanListener) {
		this.onScanListener = onScanListener;
	}


    @NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		compatDialog = new ScanCompatDialog(getContext());
		compatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Closing the inner dialog also dismisses the fragment, so the two do not get out
				// of step.
				dismiss();
			}
		});
		compatDialog.setOnScanListener(onScanListener);
		return compatDialog;
	}
}
