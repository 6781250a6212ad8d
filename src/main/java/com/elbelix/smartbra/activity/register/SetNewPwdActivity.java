/*
 * Sets a new password for the user whose uid arrives in EXTRA_UID. The two password fields must
 * both be filled, must match and must pass the letters-or-digits check before
 * ApiUtils.findChangePwd is called. The request handle is registered with the app's
 * NetHandleManager under this class, and a successful response shows a toast and finishes the
 * screen.
 */
package com.elbelix.smartbra.activity.register;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.Callback;
import com.loopj.android.http.RequestHandle;

public class SetNewPwdActivity extends BaseTitleActivity {

	public static final String EXTRA_UID = "extra_uid";

	private EditText pwdEditor1;
	private EditText pwdEditor2;

	private Resources res;
	private int mUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithTop(R.layout.activity_set_new_pwd);
		res = getResources();
		setTitleText(res.getString(R.string.reset_pwd_title));

		// Defaults to -1 when the caller omits EXTRA_UID, and that value is then sent to
		// findChangePwd unchanged.
		mUid = getIntent().getIntExtra(EXTRA_UID, -1);
		pwdEditor1 = (EditText) findViewById(R.id.pwd_editor1);
		pwdEditor2 = (EditText) findViewById(R.id.pwd_editor2);
		findViewById(R.id.save_btn).setOnClickListener(this);
		// Shown on every creation to tell the user that verification succeeded and a new password
		// can be set.
		toast(res.getString(R.string.verify_success_reset_pwd));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.save_btn:
			doResetPwd();
			break;
		}
	}

	private void doResetPwd() {
		String pwd1 = pwdEditor1.getText().toString();
		String pwd2 = pwdEditor2.getText().toString();

		if (TextUtils.isEmpty(pwd1)) {
			toast(res.getString(R.string.login_hint_input_pwd));
			return;
		}
		if (TextUtils.isEmpty(pwd2)) {
			toast(res.getString(R.string.reset_pwd_hint_reinput));
			return;
		}
		// The mismatch check runs before the format check, so two different invalid passwords
		// report the difference first.
		if (!pwd1.equals(pwd2)) {
			toast(res.getString(R.string.reset_pwd_differ));
			return;
		}
		if (!Utils.matchsNumbersOrLetters(pwd1)) {
			toast(res.getString(R.string.login_hint_input_valid_pwd));
			return;
		}

		showLoading();
		RequestHandle mHandle = ApiUtils.findChangePwd(mUid, pwd1,
				new ResponseHandler<Callback>(this, Callback.class) {

					@Override
					public void onFailure(int statusCode) {
						dismissLoading();
					}

					@Override
					public void onSuccess(Callback bodys) {
						dismissLoading();
						toast("密码修改成功");
						finish();
					}
				});
		// Pushes the handle, keyed by this class, to the app's handle manager.
		getApp().getNetHandleManager().push(mHandle, getClass());
	}

}
