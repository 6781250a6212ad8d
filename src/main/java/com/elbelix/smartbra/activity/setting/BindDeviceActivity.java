/*
 * Binds a scanned BLE device, passed as a ScanResult in EXTRA_BIND_DEVICE_INFO, to the current
 * user with a device code typed twice. The first entry is validated, normalised by
 * getBlurDeviceCode and upper-cased, then an EditDeviceCodeDialog asks for the code again. Only a
 * second entry that normalises to the same value, with the network available, sends
 * ApiUtils.bindDevice with the uid, the code and the device MAC address. Success saves the code
 * and finishes with RESULT_OK; failure broadcasts ACTION_UNBIND_USING_DEVICE.
 */
package com.elbelix.smartbra.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.bluetooth.DataConverter;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanResult;
import com.elbelix.smartbra.dialog.EditDeviceCodeDialog;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.Callback;
import com.loopj.android.http.RequestHandle;

import java.util.Locale;

public class BindDeviceActivity extends BaseTitleActivity {

	public static final int REQUEST_CODE_SET_DEVICE_CODE = 17;

	public static final String EXTRA_BIND_DEVICE_INFO = "extra_bind_device_info";

	private Resources res;

	private EditText codeEditor;

	private EditDeviceCodeDialog mDialog;

	private ScanResult mScanResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftImgEnable(View.VISIBLE);
		setContentViewWithTop(R.layout.activity_bind_device);
		res = getResources();

		setTitleText(res.getString(R.string.bind_device));
		codeEditor = (EditText) findViewById(R.id.device_code_editor);
		mScanResult = getIntent().getParcelableExtra(EXTRA_BIND_DEVICE_INFO);

		findViewById(R.id.bind_device).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.collapseSoftInputMethod(mContext);
						final String deviceCode = codeEditor.getText()
								.toString();
						if (!isValidDeviceCode(deviceCode)) {
							return;
						}
						final String firstCode = getBlurDeviceCode(deviceCode)
								.toUpperCase(Locale.US);
						showEditDeviceCodeDialog(firstCode);
					}
				});
	}
	
	private void showEditDeviceCodeDialog(final String firstCode){
		// The dialog is created once and reused; each call replaces its listener, so the confirm
		// handler compares against the latest firstCode.
		if(mDialog==null){
			mDialog = new EditDeviceCodeDialog(mContext);			
		}
		mDialog.setListner(new EditDeviceCodeDialog.onConfirmListener() {

			@Override
			public void onDeviceCode(String code) {
				if (!isValidDeviceCode(code)) {
					return;
				}
				final String secondCode = getBlurDeviceCode(code)
						.toUpperCase(Locale.US);
				DebugLog.e("firstCode:" + firstCode + " ,secondCode:"
						+ secondCode);
				// Both entries go through the same normalisation, so "a1bcdefg" and "aibcdefg"
				// both become "AIBCDEFG" and count as equal.
				if (!secondCode.equals(firstCode)) {
					toast(res.getString(R.string.input_device_code_diff));
					return;
				}
				if(!Utils.isNetworkAvailable(mContext)){
					toast(res.getString(R.string.please_check_network));
					return;
				}
				// Reached only after both codes match and the network check passes; earlier
				// failures return without dismissing the dialog.
				mDialog.dismiss();
				final String macAddress = mScanResult.getDevice().getAddress();

				showLoading(res.getString(R.string.binding_new_device));
				RequestHandle mHandle = ApiUtils.bindDevice(
						PreferUtils.getUid(mContext), secondCode, macAddress,
						true, new ResponseHandler<Callback>(mContext,
								Callback.class) {

							@Override
							public void onSuccess(Callback bodys) {
								// Saves the first normalised code, which equals secondCode at this
								// point, before dismissing loading and returning RESULT_OK.
								PreferUtils.saveBindedDeviceCode(mContext, firstCode);
								dismissLoading();
								Intent intent = new Intent();
								setResult(Activity.RESULT_OK, intent);
								finish();
							}

							public void onFailure(int statusCode) {
								dismissLoading();
								DebugLog.e("绑定失败.");
								sendBroadcast(new Intent(
										"com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
							};
						});
				// The request handle is handed to the app together with this context.
				SmartBraApp.getApp().pushNetHandle(mHandle, mContext);
			}

			@Override
			public void onCancel() {

			}
		});
		mDialog.show();
	}

	/**
	 * Accepts only non-empty codes of exactly 8 characters, then runs the bytes through a hex
	 * round trip in DataConverter; any exception there is reported as an invalid code. Each
	 * failure shows its own toast.
	 */
	private boolean isValidDeviceCode(String code) {
		if (TextUtils.isEmpty(code) || "".equals(code)) {
			toast(res.getString(R.string.input_device_code));
			return false;
		}

		if (code.length() != 8) {
			toast(res.getString(R.string.input_valid_device_code));
			return false;
		}

		try {
			// 转16进制
			byte[] bytes_input = code.getBytes();
			String str_Hex_16 = DataConverter.bytesToHexString(bytes_input);

			DataConverter.hexStringToByte(str_Hex_16);// 对出错的时候进行处理
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			toast(res.getString(R.string.input_valid_device_code));
			return false;
		}
		
	}

	// 返回模糊设备码
	private String getBlurDeviceCode(String code) {
		// Only the second character is normalised: a '1', 'i' or 'l' there becomes 'I', e.g.
		// "a1bcdefg" becomes "aIbcdefg". Callers run isValidDeviceCode first, so the code always
		// has 8 characters here.
		char c = code.charAt(1);
		if (c == '1' || c == 'i' || c == 'l') {
			StringBuilder sb = new StringBuilder(code);
			sb.replace(1, 1 + 1, "I");
			return sb.toString();
		} else {
			return code;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog that is still showing before the activity is destroyed, so its window
		// does not outlive the activity.
		if(mDialog!=null&&mDialog.isShowing()){
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Any click that reaches this override, while BLE is connected and the app config reports
		// isBind as "1", first broadcasts ACTION_UNBIND_USING_DEVICE and then goes to the base
		// handler.
		if(SmartBraApp.getApp().bleConnectState&&"1".equals(SmartBraApp.getApp().getAppConfig(mContext).getIsBind())){
			sendBroadcast(new Intent(
					"com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));	
		}
		super.onClick(v);
	}
}
