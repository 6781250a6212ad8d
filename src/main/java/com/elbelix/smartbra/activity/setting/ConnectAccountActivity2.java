/*
 * Links the signed-in user's account to another phone number: the user types the number, asks for
 * a verification code, then submits the number and the code together. Both buttons are routed
 * through onClick, and getCode's countdown runs from the moment a code is requested until it fails
 * or the activity is destroyed. A successful link sets the is_complete_info preference to 1 and
 * finishes with RESULT_OK after a one-second pause.
 */
package com.elbelix.smartbra.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.result.CodeResult;
import com.elbelix.smartbra.widget.GetCodeView;

/**
 * ClassName: ConnectAccountActivity2 <br/>
 * Function: connect the account with a phone number <br/>
 * UI: 关联手机 <br/> 
 */
public class ConnectAccountActivity2 extends BaseTitleActivity{
	public static final int REQUEST_EDIT_CONNECT = 1002;
	
	private EditText phoneEditor;
	private EditText codeEditor;
	
	private View confirmBtn;
	private GetCodeView getCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getResources().getString(R.string.text_associated_account));
		setContentViewWithTop(R.layout.activity_connect_account);
		
		phoneEditor = (EditText) findViewById(R.id.phone_editor);
		codeEditor = (EditText) findViewById(R.id.code_editor);
		confirmBtn = findViewById(R.id.confirm_btn);
		getCode = (GetCodeView) findViewById(R.id.get_code);
		
		getCode.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.confirm_btn) {
			connectAccount();
		} else if (id == R.id.get_code) {
			requestCode();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the code button's countdown so it does not keep running after the screen is gone.
		getCode.stop();
	}
	
	private void requestCode() {
		String phone = phoneEditor.getText().toString();
		// An empty number is rejected with a toast before any loading or countdown starts.
		if (TextUtils.isEmpty(phone)) {
			toast("请输入手机号码");
			return;
		}
		showLoading();
		// The countdown starts before the server answers, so the button is locked while the
		// request is in flight.
		getCode.startCount();
		ApiUtils.getCode(phone, new ResponseHandler<CodeResult>(this, CodeResult.class) {

			@Override
			public void onFailure(int statusCode) {
				// Stopping the countdown on failure lets the user ask for a code again right away;
				// on success it keeps running.
				getCode.stopCount();
				dismissLoading();
			}

			@Override
			public void onSuccess(CodeResult result) {
				toast("验证码已下发，请等待查收！");
				dismissLoading();
			}
		});
	}
	
	private void connectAccount() {
		String phone = phoneEditor.getText().toString();
		String code = codeEditor.getText().toString();
		// Both fields must be non-empty; each empty one gets its own toast and no request is sent.
		if (TextUtils.isEmpty(phone)) {
			toast("请输入要关联的手机号");
			return;
		}
		
		if (TextUtils.isEmpty(code)) {
			toast("请入对方手机收到的验证码");
			return;
		}
		
		showLoading();
		// Sends the stored uid, the typed number and code, and the fixed value 1.
		ApiUtils.connectAccount(PreferUtils.getUid(this), phone, code, 1, new ResponseHandler<Callback>(this, Callback.class) {

			@Override
			public void onFailure(int statusCode) {
				dismissLoading();
			}

			@Override
			public void onSuccess(Callback result) {
				dismissLoading();
				toast("关联成功！");
				// The one-second delay leaves the success toast on screen before the result is set
				// and the activity closes.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//重置为完整的资料
						PreferUtils.saveInteger(mContext, "is_complete_info", 1);
						//跳转
						setResult(RESULT_OK);
						finish();
					}
				}, 1000);	
			}
		});
	}
	
}
