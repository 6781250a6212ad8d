/*
 * Creates a new birthday reminder or edits an existing one, chosen by the MODE extra: ADD by
 * default, while EDIT loads the RemindInfo sent with EXTRA_INFO to prefill the date, advance days
 * and header image. The user picks a month-day date in a BirthdayPicker, an advance day count in
 * NotifyDaysDialog and, optionally, a header photo, which is uploaded at once and whose returned
 * id is kept in fileId. The done view and the title's right text both check that the two labels
 * are filled, then send an add or modify request with the dialog's day count, the date text and
 * fileId. After a successful request the screen closes shortly afterward.
 */
package com.elbelix.smartbra.activity.care;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BasePhotoPickerActivity;
import com.elbelix.smartbra.dialog.NotifyDaysDialog;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.GDebug;
import com.elbelix.smartbra.utils.ImageUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.RemindInfo;
import com.elbelix.smartbra.vo.result.UploadResult;
import com.android.custom.widget.wheel.dialog.BirthdayPicker;
import com.loopj.android.http.RequestHandle;

import java.io.FileNotFoundException;

public class BirthdayNotifySettingActivity extends BasePhotoPickerActivity {
	public static final int ADD = 2;
	public static final int EDIT = 1;
	public static final String EXTRA_INFO = "extra_info";
	public static final String MODE = "extra_mode";
	private View birthday;
	private TextView birthdayDate;
	private View notify;
	private TextView notifyDays;
	private View done;
	private ImageView header;
	private int mode;
	private RemindInfo remindInfo;
	private NotifyDaysDialog notifyDaysDialog;
	private BirthdayPicker birthdayPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getResources().getString(R.string.text_birthday_reminder_settings));
		setRightText(getResources().getString(R.string.btn_complete));
		setRightTextColor(R.color.full_red_color);
		setRightTextEnable(View.VISIBLE);
		setContentViewWithTop(R.layout.activity_birthday_notify_setting);
		setRightTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mode == ADD)
					addNotify();
				else
					edit();
			}
		});

		// Any value other than ADD is handled as an edit by the click paths and by the prefill
		// below.
		mode = getIntent().getIntExtra(MODE, ADD);
		if (mode == EDIT) {
			remindInfo = (RemindInfo) getIntent().getSerializableExtra(EXTRA_INFO);
		}

		birthdayPicker = new BirthdayPicker(this);
		notifyDaysDialog = new NotifyDaysDialog(this);
		notifyDaysDialog.setNotifyDayListener(notifyDayListener);
		birthdayPicker.setOnSaveListener(bithdayListener);
		birthday = findViewById(R.id.birthday);
		birthdayDate = (TextView) findViewById(R.id.birthday_date);
		notify = findViewById(R.id.notify);
		notifyDays = (TextView) findViewById(R.id.notify_days);
		done = findViewById(R.id.done);
		header = (ImageView) findViewById(R.id.header);
		String[] items = new String[5];
		for (int i = 0; i < items.length; i++) {
			items[i] = (i + 1) + getResources().getString(R.string.text_days);
		}
		birthday.setOnClickListener(this);
		notify.setOnClickListener(this);
		done.setOnClickListener(this);
		findViewById(R.id.average_period).setOnClickListener(this);
		
		if (mode != ADD) {
			birthdayDate.setText(remindInfo.time);
			notifyDays.setText(getResources().getString(R.string.text_advance) + " " + remindInfo.before + " " + getResources().getString(R.string.text_days_reminder));
			// remindInfo.before is a 1-based day count and the dialog index is 0-based, so a
			// reminder set 3 days ahead selects item 2.
			notifyDaysDialog.setCurrentItem(remindInfo.before - 1);
			ImageUtils.displayImage(header, R.mipmap.birth_head_02, remindInfo.headerUrl);
		}
	}
	
	@Override
	protected void onPickPhotoResult(String path) {
		// The chosen image is shown from its local path right away, before the upload finishes.
		ImageUtils.displayLocalImg(header,R.mipmap.birth_head_02, path);
		requestUploadFile(path);
	}

	private void requestUploadFile(String path) {
		showLoading();
		try {
			RequestHandle handle = ApiUtils.uploadFile(uId, path, new ResponseHandler<UploadResult>(mContext, UploadResult.class) {
				@Override
				public void onFailure(int statusCode) {
					dismissLoading();
				}

				@Override
				public void onSuccess(UploadResult response) {
					// Only a successful upload changes fileId, and the later add or modify request
					// sends that value.
					fileId = response.bodys.fileId;
					dismissLoading();
				}
			});
			getApp().getNetHandleManager().push(handle, getClass());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			toast(getResources().getString(R.string.text_file_does_not_exist));
			dismissLoading();
		}
	}

	private void edit() {
		final String time = birthdayDate.getText().toString();
		String before = notifyDays.getText().toString();

		// Both labels are only checked for emptiness; the day count that is sent comes from
		// notifyDaysDialog, not from parsing the label text.
		if (TextUtils.isEmpty(time)) {
			toast(getResources().getString(R.string.text_set_the_time));
			return;
		}
		if (TextUtils.isEmpty(before)) {
			toast(getResources().getString(R.string.text_set_the_number_of_days_to_remind));
			return;
		}
		showLoading();
		RequestHandle handle = ApiUtils.modifyBirthdayNotify(remindInfo.id, notifyDaysDialog.getNotifyDay(), time, fileId, new ResponseHandler<Callback>(this,
				Callback.class) {
			@Override
			public void onSuccess(Callback response) {
				dismissLoading();
				toast(getResources().getString(R.string.text_Set_successfully));
				// Closes the screen 1000 ms after the success toast; the list screen then reloads
				// in its onResume.
				postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}

			@Override
			public void onFailure(int statusCode) {
				dismissLoading();
			}
		});
		getApp().getNetHandleManager().push(handle, getClass());
	}

	private void addNotify() {
		final String time = birthdayDate.getText().toString();
		String before = notifyDays.getText().toString();

		if (TextUtils.isEmpty(time)) {
			toast(getResources().getString(R.string.text_set_the_time));
			return;
		}
		if (TextUtils.isEmpty(before)) {
			toast(getResources().getString(R.string.text_set_the_number_of_days_to_remind));
			return;
		}
		showLoading();
		// Unlike edit, which sends the reminder's id, this request is keyed on the user id.
		RequestHandle handle = ApiUtils.addBirthdayNotify(uId, 1, notifyDaysDialog.getNotifyDay(), time, fileId, new ResponseHandler<Callback>(this, Callback.class) {
			@Override
			public void onSuccess(Callback response) {
				dismissLoading();
				// Records locally that a birthday reminder has been set.
				PreferUtils.saveBoolean(mContext, "is_set_birthday_notify", true);
				toast(getResources().getString(R.string.text_add_success));
				postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 1500);
			}

			@Override
			public void onFailure(int statusCode) {
				dismissLoading();
			}
		});
		getApp().getNetHandleManager().push(handle, getClass());
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; this switch then handles this screen's
		// views.
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		// The done view runs the same add-or-edit choice as the title's right text.
		case R.id.done:
			if (mode == ADD)
				addNotify();
			else
				edit();
			break;
		case R.id.average_period:
			showPickerDialog();
			break;
		case R.id.notify:
			notifyDaysDialog.show();
			break;
		case R.id.birthday:
			// Does nothing while the picker is already open, so it is not shown twice.
			if(birthdayPicker.isShowing())
				return;
			birthdayPicker.show();
			break;
		default:
			break;
		}
	}
	
	private NotifyDaysDialog.NotifyDayListener notifyDayListener = new NotifyDaysDialog.NotifyDayListener() {
		@Override
		public void onCheck(String days) {
			GDebug.e("BaseTitleActivity", "averagePeriodDays: " + days);
			// days is the dialog's chosen value; for "3" the label becomes text_advance + " 3 " +
			// text_days_reminder.
			notifyDays.setText(getResources().getString(R.string.text_advance) + " " + days + " " + getResources().getString(R.string.text_days_reminder));
		}
	};
	
	private BirthdayPicker.OnSaveListener bithdayListener = new BirthdayPicker.OnSaveListener() {
		
		@Override
		public void onSave(String ampm, String hour, int year, int month, int day) {
			// Only month and day are kept, zero-padded, so month 3 and day 7 give "03-07"; the
			// year, am/pm and hour are dropped.
			birthdayDate.setText(String.format("%02d", month) + "-" + String.format("%02d", day));
		}
	};
	
	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before super.onDestroy so their windows do not outlive the
		// activity.
		notifyDaysDialog.dismiss();
		birthdayPicker.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Stays -1 until an upload succeeds; if no photo was uploaded, -1 is what the add or modify
	 * request sends.
	 */
	private int fileId = -1;
}
