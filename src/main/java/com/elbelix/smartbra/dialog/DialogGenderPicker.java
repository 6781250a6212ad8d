/*
 * Shows a picker with male, female and cancel rows, placed with Gravity.BOTTOM through Utils, and
 * reports the choice to one registered listener. Views are looked up and wired in onCreate, so
 * they exist only after the dialog has first been shown. onClick maps the tapped row to a numeric
 * code and a localized label, then closes the dialog. The context given to the constructor must be
 * an Activity, because onCreate casts it for the window setup.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.Utils;

public class DialogGenderPicker extends Dialog implements android.view.View.OnClickListener {
	

	private View itemMale;
	private View itmeFemale;
	private View cancel;
	/**
	 * Optional; when null, a gender tap still closes the dialog but reports nothing.
	 */
	private OnChoiceGenderListener mChoiceGenderListener;

	public interface OnChoiceGenderListener {
		public void onChoice(int gender, String genderName);
	}

	public void setOnChoiceGenderListener(OnChoiceGenderListener listener) {
		this.mChoiceGenderListener = listener;
	}

	public DialogGenderPicker(Context context) {
		super(context);
		this.context = context;
	}

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_gender_picker);
		itemMale = findViewById(R.id.male);
		itmeFemale = findViewById(R.id.female);
		cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		itemMale.setOnClickListener(this);
		itmeFemale.setOnClickListener(this);
		getWindow().setWindowAnimations(R.style.AnimationDialog);
		Utils.setDialogAttributes((Activity) context, this, 1f, 0f, Gravity.BOTTOM);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			this.dismiss();
			break;
		case R.id.male:
			if (mChoiceGenderListener != null) {
				// 1 = male
				mChoiceGenderListener.onChoice(1, this.getContext().getString(R.string.text_sex_male));
			}
			break;
		case R.id.female:
			if (mChoiceGenderListener != null) {
				// 2 = female
				mChoiceGenderListener.onChoice(2, this.getContext().getString(R.string.text_sex_female));
			}
			break;
		default:
			break;
		}
		// Reached after every branch, so any tap, including an unknown view id, ends with the
		// dialog closed.
		this.dismiss();
	}
}
