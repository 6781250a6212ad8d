/*
 * Centered, non-cancelable dialog where the user types a device code. Confirm passes non-empty
 * text to a listener, and cancel closes the dialog and notifies it. Views are inflated in the
 * constructor, so setTitle and setMessage work before show, while onCreate attaches the view and
 * styles the window.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.Utils;

public class EditDeviceCodeDialog extends BaseDarkBlurDialog {
	private Context context;
	private View content;
	private EditText editor;
	private onConfirmListener mListner;

	public void setListner(onConfirmListener listner) {
		this.mListner = listner;
	}

	public interface onConfirmListener {
		public void onDeviceCode(String code);

		public void onCancel();
	}

	private TextView title;
	private TextView tv_msg;

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setMessage(String message) {
		tv_msg.setText(message);
	}

	public EditDeviceCodeDialog(Context context) {
		super(context, R.style.bo_mi_dialog);
		this.context = context;
		content = View.inflate(context, R.layout.dialog_edit_device_code, null);
		editor = (EditText) content.findViewById(R.id.editor);
		title = (TextView) content.findViewById(R.id.title);
		tv_msg = (TextView) content.findViewById(R.id.tv_msg);
		content.findViewById(R.id.confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String code = editor.getText().toString();
						// Empty text is ignored without feedback. Confirm never closes the dialog,
						// so it stays open until the listener or another caller dismisses it.
						if (mListner != null && !"".equals(code)
								&& !TextUtils.isEmpty(code)) {
							mListner.onDeviceCode(code);
						}
					}
				});
		content.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closed before onCancel, so the listener sees the dialog already gone.
						EditDeviceCodeDialog.this.dismiss();
						if (mListner != null) {
							mListner.onCancel();
						}
					}
				});
	}

	@Override
	public void show() {
		super.show();
		// Cleared after super.show, so every opening starts with an empty field, even when the
		// same instance is reused.
		editor.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(content);
		Utils.setDialogAttributes((Activity) context, this, 0.7f, 0f,
				Gravity.CENTER);
		getWindow().setWindowAnimations(R.style.dialog_out_in);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The back key and outside taps cannot close it; only the cancel button or an explicit
		// dismiss does.
		setCancelable(false);
	}
}
