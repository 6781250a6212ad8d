/*
 * Sets up a title-bar screen with the reminder-settings title and a visible complete button on the
 * right, but gives it no content view or click handler.
 */
package com.elbelix.smartbra.activity.care;

import android.os.Bundle;
import android.view.View;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;

public class AddBirthdayNotifyActivity extends BaseTitleActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getResources().getString(R.string.text_reminder_settings));
		setRightText(getResources().getString(R.string.btn_complete));
		setRightTextEnable(View.VISIBLE);
	}
}
