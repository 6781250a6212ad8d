/*
 * Loading dialog whose message can be set before or after it is built: setLoadingText stores the
 * text and, once onCreate has found the TextView, also updates that view directly, while onCreate
 * applies whatever text was stored.
 */
package com.android.custom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elbelix.smartbra.R;

/**
 * Custom Loading Dialog
 */
public class LoadingDialog extends Dialog {
	private TextView contentText;
	private String text = "";

	public LoadingDialog(Context context) {
		super(context, R.style.mydialog);
	}

	public void setLoadingText(String s) {
		// Before onCreate runs the view is still null, so only the stored text below takes effect.
		if (contentText != null) {
			contentText.setText(s);
			contentText.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
		}
		text = s;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-focusable window does not take key input focus, so key events keep going to the
		// window behind the dialog.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		contentText = (TextView) this.findViewById(R.id.text);
		contentText.setText(text);
		getWindow().setWindowAnimations(R.style.dialog_rotate);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
}
