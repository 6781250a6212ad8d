/*
 * Shows a fixed, title-less, centered dialog built entirely from the dialog_goal_done layout, with
 * no listeners, setters or state beyond the context it needs for window sizing.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.Utils;

public class GoalDoneDialog extends Dialog {

	private Context context;

	public GoalDoneDialog(Context context) {
		super(context, R.style.bo_mi_dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_goal_done);
		// The stored context is cast to Activity here, so this dialog must be built with an
		// Activity or showing it throws ClassCastException.
		Utils.setDialogAttributes((Activity) context, this, 0.7f, 0, Gravity.CENTER);
		getWindow().setWindowAnimations(R.style.dialog_out_in);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

	}

}
