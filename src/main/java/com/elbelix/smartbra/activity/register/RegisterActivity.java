/*
 * Collects a phone number, SMS code and password, checks them locally, and registers the account
 * over the network. A country code picked in CountryCodeActivity is shown in tv_country_code and
 * sent with both the code request and the register request, falling back to 86 when the label is
 * empty. requestCode starts the GetCodeView countdown before its request and stops it only on
 * failure. A successful registration stores uid, password and account in preferences, then opens
 * CompleteRegisterInfoActivity and finishes.
 */
package com.elbelix.smartbra.activity.register;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.result.CodeResult;
import com.elbelix.smartbra.vo.result.RegisterResult;
import com.elbelix.smartbra.widget.GetCodeView;

public class RegisterActivity extends BaseTitleActivity implements
		View.OnClickListener {

	/**
	 * Returned by getCountryCode when the country code label is empty.
	 */
	private static final String DEFAULT_COUNTRY_CODE="86";
	
	/**
	 * Request code that onActivityResult matches to pick up the country chosen in
	 * CountryCodeActivity.
	 */
	private static final int REQUEST_COUNTRY_CODE=199;
	
	private EditText codeEditor;
	private GetCodeView codeView;

	private TextView tv_country_code;
	private EditText phoneEditor;
	private EditText pwdEditor;

	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithTop(R.layout.activity_user_register);
		res = getResources();
		
		setTitleText(res.getString(R.string.register_title));

		tv_country_code=(TextView) findViewById(R.id.tv_country_code);
		phoneEditor = (EditText) findViewById(R.id.et_account);
		pwdEditor = (EditText) findViewById(R.id.pwd_editor);
		codeEditor = (EditText) findViewById(R.id.code_editor);
		codeView = (GetCodeView) findViewById(R.id.get_code);

		// add listener
		codeView.setOnClickListener(this);
		tv_country_code.setOnClickListener(this);
		findViewById(R.id.have_account).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_country_code:
			Intent intent=new Intent(this,CountryCodeActivity.class);
			startActivityForResult(intent, REQUEST_COUNTRY_CODE);
			break;
		case R.id.register_btn:// 注册
			requestRegister();
			break;
		case R.id.get_code:// 获取验证码
			requestCode();
			break;
		case R.id.have_account:// 用户已有账号，跳转登录界面
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the country picker changes the label; its countryCode extra
		// is shown as-is and trimmed later by getCountryCode.
		if(requestCode==REQUEST_COUNTRY_CODE&&resultCode==RESULT_OK){
			Bundle bundle=data.getExtras();
			String countryName=bundle.getString("countryName");
			String countryCode=bundle.getString("countryCode");
			DebugLog.e("countryName:"+countryName+",countryCode:"+countryCode);
			tv_country_code.setText(countryCode);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the GetCodeView countdown when the screen is destroyed.
		codeView.stop();
	}
	
	/**
	 * Gives the country code to send: an empty label gives 86, and a label containing '+' loses
	 * its first character, e.g. "+852" becomes "852", while "852" is returned unchanged.
	 */
	private String getCountryCode(){
		String coderStr=tv_country_code.getText().toString();
		if(TextUtils.isEmpty(coderStr)){
			return DEFAULT_COUNTRY_CODE;
		}
		if(coderStr.contains("+")){
			return coderStr.substring(1);
		}
		return coderStr;
	}
	
	/**
	 * Checks phone, then code, then password, and stops at the first problem with a toast; the
	 * password must not be blank after trim and must pass Utils.matchsNumbersOrLetters. The phone
	 * string is passed twice to ApiUtils.register.
	 */
	private void requestRegister() {
		final String pwdStr = pwdEditor.getText().toString();
		final String phoneStr = phoneEditor.getText().toString();
		String codeStr = codeEditor.getText().toString();

		if (TextUtils.isEmpty(phoneStr)) {
			toast(res.getString(R.string.login_hint_input_phone));
			return;
		}

		if (TextUtils.isEmpty(codeStr)) {
			toast(res.getString(R.string.forget_pwd_hint_input_code));
			return;
		}
		if (TextUtils.isEmpty(pwdStr) || pwdStr.trim().equals("")) {
			toast(res.getString(R.string.login_hint_input_pwd));
			return;
		}

		if (!Utils.matchsNumbersOrLetters(pwdStr)) {
			toast(res.getString(R.string.login_hint_input_valid_pwd));
			return;
		}

		showLoading();
		ApiUtils.register(getCountryCode(),phoneStr, phoneStr, pwdStr, codeStr,
				new ResponseHandler<RegisterResult>(RegisterActivity.this,
						RegisterResult.class) {

					@Override
					public void onSuccess(RegisterResult bodys) {
						dismissLoading();
						// A success callback with a null bodys.bodys counts as a rejected
						// registration; the server's errorMsg is shown if it is not empty.
						if (bodys.bodys != null) {
							toast(res.getString(R.string.register_success));
							// Persists the new uid, the password and the phone as the account
							// before moving to CompleteRegisterInfoActivity and closing this
							// screen.
							PreferUtils.saveUid(bodys.bodys.uId,
									RegisterActivity.this.mContext);
							PreferUtils.savePwd(pwdStr,
									RegisterActivity.this.mContext);
							PreferUtils.saveAccount(phoneStr,
									RegisterActivity.this.mContext);
							startActivity(new Intent(RegisterActivity.this.mContext, CompleteRegisterInfoActivity.class));
							RegisterActivity.this.finish();
						} else {
							if (!TextUtils.isEmpty(bodys.errorMsg)) {
								toast(bodys.errorMsg);
							}
						}
					}

					@Override
					public void onFailure(int statusCode) {
						dismissLoading();
					}
				});
	}

	private void requestCode() {
		final String phone = phoneEditor.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			toast(res.getString(R.string.login_hint_input_phone));
			return;
		}
		showLoading();
		// The countdown starts before the response arrives and is stopped only in onFailure, so a
		// successful request leaves it running.
		codeView.startCount();
		ApiUtils.getRegisterCode(getCountryCode(),phone, new ResponseHandler<CodeResult>(
				RegisterActivity.this, CodeResult.class) {

			@Override
			public void onSuccess(CodeResult bodys) {
				dismissLoading();
				toast(res.getString(R.string.forget_pwd_code_sended));
			}

			@Override
			public void onFailure(int statusCode) {
				codeView.stopCount();
				dismissLoading();
			}
		});
	}

}
