/*
 * Centered, non-cancelable dialog that collects a phone number and a message for finding a device.
 * The phone field is prefilled from the stored account when the dialog is built. Title, message
 * and button texts can be set any time after construction, because the views are bound in the
 * constructor. Confirm passes both fields to the listener only when the phone is not blank; cancel
 * closes the dialog first and then notifies.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.widget.ContainsEmojiEditext2;

public class FindDeviceDialog extends BaseDarkBlurDialog {
	private Context context;
	private View content;
	private ContainsEmojiEditext2 editor_phone;
	private ContainsEmojiEditext2 editor_msg;
	private TextView tv_ok;
	private TextView tv_cancel;
	private OnConfirmListner mListner;
	public void setListner(OnConfirmListner listner) {
		this.mListner = listner;
	}
	public interface OnConfirmListner {
		public void confirm(String phone, String msg);
		public void cancel();
	}
	
	private TextView tv_title;
	private TextView tv_content;
	public void setTitle(String title) {
		tv_title.setText(title);
	}
	public void setMessage(String message) {
		tv_content.setText(message);
	}
	public void setCancel(String text){
		tv_cancel.setText(text);
	}
	public void setConfirm(String text){
		tv_ok.setText(text);
	}
	
	public FindDeviceDialog(Context context) {
		super(context, R.style.bo_mi_dialog);
		this.context = context;
		content = View.inflate(context, R.layout.dialog_find_device, null);
		tv_title = (TextView) content.findViewById(R.id.tv_title);
		tv_content = (TextView) content.findViewById(R.id.tv_content);
		editor_phone = (ContainsEmojiEditext2)content.findViewById(R.id.editor_phone);
		editor_msg = (ContainsEmojiEditext2)content.findViewById(R.id.editor_msg);
		tv_cancel = (TextView) content.findViewById(R.id.tv_cancel);
		tv_ok = (TextView) content.findViewById(R.id.tv_ok);
		// Filled only once, at construction, so a user's edit stays in place if the same instance
		// is shown again.
		editor_phone.setText(PreferUtils.getAccount(SmartBraApp.getApp()));
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissed before the callback, so the listener sees the dialog already closed.
				FindDeviceDialog.this.dismiss();
				if (mListner != null) {
					mListner.cancel();
				}
			}
		});
		
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = editor_phone.getText().toString();
				String msg = editor_msg.getText().toString();
				// A phone of only spaces fails the trim check, while the message may be empty. The
				// dialog stays open after confirm until it is dismissed elsewhere.
				if (mListner != null && !TextUtils.isEmpty(phone)
						&& phone.trim().length() != 0) {
					mListner.confirm(phone, msg);
				}

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(content);
		Utils.setDialogAttributes((Activity) context, this, 0.8f, 0f,
				Gravity.CENTER);
		getWindow().setWindowAnimations(R.style.dialog_out_in);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The back key and outside taps are ignored, so only the buttons or an explicit dismiss
		// close it.
		setCancelable(false);
	}
}
