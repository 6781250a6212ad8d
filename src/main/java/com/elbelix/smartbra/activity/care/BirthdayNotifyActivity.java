/*
 * Lists the user's birthday reminders fetched from the server and lets the user add, open or
 * delete them. The list is reloaded in every onResume, so changes saved in
 * BirthdayNotifySettingActivity appear on return. The right-hand Add text opens that screen in its
 * default add mode, and tapping a row opens it in edit mode with the chosen RemindInfo. A deletion
 * goes to the server first, and the row leaves the adapter only when the server reports success.
 * Both requests share the initial flag passed to showLoading and register their handles with the
 * app's network handle manager under this class.
 */
package com.elbelix.smartbra.activity.care;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.adapter.BirthdayNotifyAdapter;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.RemindInfo;
import com.elbelix.smartbra.vo.result.RemindResult;
import com.loopj.android.http.RequestHandle;

public class BirthdayNotifyActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * True only until the first request starts, so the first showLoading call gets true and every
	 * later one gets false.
	 */
	private boolean initial = true;
	private BirthdayNotifyAdapter birthdayNotifyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightText(getResources().getString(R.string.text_add));
		setTitleText(getResources().getString(R.string.text_birthday_reminder));
		setRightTextColor(R.color.full_red_color);
		setRightTextEnable(View.VISIBLE);
		setBgImage(R.drawable.trans_drawable);
		setTitleBg(R.color.birthday_notify_title_bg);
		setStatusBarTint(R.color.birthday_notify_title_bg);

		setContentViewWithTop(R.layout.activity_birthday_notify);
		setRightTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No MODE extra is put here, so the settings screen falls back to ADD.
				startActivity(new Intent(BirthdayNotifyActivity.this, BirthdayNotifySettingActivity.class));
			}
		});

		listView = (ListView) findViewById(R.id.birthday_notifys);
		birthdayNotifyAdapter = new BirthdayNotifyAdapter(this);
		listView.setAdapter(birthdayNotifyAdapter);
		birthdayNotifyAdapter.setOnRemoveListener(new BirthdayNotifyAdapter.OnRemoveListener() {

			@Override
			public void onRemove(RemindInfo info, int pos) {
				removeRemind(info,pos);
			}
		});

		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row item is the adapter's RemindInfo, passed as an extra that the settings screen
		// reads back with getSerializableExtra.
		RemindInfo remindInfo = (RemindInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent(mContext, BirthdayNotifySettingActivity.class);
		intent.putExtra(BirthdayNotifySettingActivity.MODE, BirthdayNotifySettingActivity.EDIT);
		intent.putExtra(BirthdayNotifySettingActivity.EXTRA_INFO, remindInfo);
		mContext.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and again after returning from the settings screen, so additions and
		// edits appear once this reload succeeds.
		queryNotifyList();
	}

	private void removeRemind(RemindInfo info,final int pos) {
		showLoading(initial);
		initial = false;
		RequestHandle handle = ApiUtils.delBirthdayNotify(info.id, new ResponseHandler<Callback>(this, Callback.class) {
			@Override
			public void onSuccess(Callback response) {
				dismissLoading();
				// pos is the row index captured when removal was requested; on failure the row
				// stays where it was.
				birthdayNotifyAdapter.remove(pos);
			}

			@Override
			public void onFailure(int statusCode) {
				dismissLoading();
			}
		});

		getApp().getNetHandleManager().push(handle, getClass());
	}
	
	private void queryNotifyList() {
		showLoading(initial);
		initial = false;
		RequestHandle handle = ApiUtils.queryBirthdayList(uId, new ResponseHandler<RemindResult>(this, RemindResult.class) {

			@Override
			public void onSuccess(RemindResult response) {
				dismissLoading();
				// Replaces the adapter's whole list with the reminders in the response body.
				birthdayNotifyAdapter.setData(response.bodys.reminds);
			}

			@Override
			public void onFailure(int statusCode) {
				dismissLoading();
			}
		});
		getApp().getNetHandleManager().push(handle, getClass());
	}

}
