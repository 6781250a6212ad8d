/*
 * Shows the installed app version and, when a device id arrives as DID and the network is
 * available, loads contact details for that device from the server. getVersionName builds the
 * version text from the package's versionName. getNetWorkAboutInfo fills the phone, website, mail,
 * company and address views and the logo from the response body.
 */
package com.elbelix.smartbra.activity.setting;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.ImageUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bodys.AboutBodys;

public class AboutUsActivity extends BaseTitleActivity {

	public static final String DID = "did";
	private String dId;

	private TextView version;
	private TextView phoneNum;
	private ImageView logo;
	private TextView web;
	private TextView mail;
	private TextView company;
	private TextView address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithTop(R.layout.activity_about_us);
		setTitleText(getResources().getString(R.string.about_us));

		// May be null or empty, in which case getNetWorkAboutInfo returns without showing loading
		// or sending a request.
		dId = getIntent().getStringExtra(DID);
		version = (TextView) findViewById(R.id.version);
		phoneNum = (TextView) findViewById(R.id.phone_num);
		logo = (ImageView) findViewById(R.id.logo);
		web = (TextView) findViewById(R.id.website);
		mail = (TextView) findViewById(R.id.email);
		company = (TextView) findViewById(R.id.company);
		address = (TextView) findViewById(R.id.company_address);

		version.setText(getVersionName());
		if (Utils.isNetworkAvailable(mContext)) {
			getNetWorkAboutInfo();
		}
	}

	/**
	 * Prefixes the current_app_version string to the package versionName; if the package lookup
	 * throws, the fixed text V1.0 is returned without that prefix.
	 */
	public String getVersionName() {
		try {

			PackageInfo packInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			return getResources().getString(R.string.current_app_version)
					+ packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "V1.0";
	}

	private void getNetWorkAboutInfo() {
		if (TextUtils.isEmpty(dId)) {
			return;
		}
		// Loading is shown only after the dId check, so an empty id leaves no spinner to dismiss.
		showLoading();
		ApiUtils.getAboutUs(PreferUtils.getUid(this.mContext), dId,
				new ResponseHandler<AboutBodys>(this, AboutBodys.class, false) {

					@Override
					public void onSuccess(AboutBodys bodys) {
						dismissLoading();
						// Each field of the response body goes straight into its view;
						// ImageUtils.displayImage gets R.mipmap.login_logo together with the logo
						// value from the body.
						phoneNum.setText(bodys.bodys.telephone);
						web.setText(bodys.bodys.web);
						address.setText(bodys.bodys.address);
						company.setText(bodys.bodys.company);
						mail.setText(bodys.bodys.mail);
						ImageUtils.displayImage(logo, R.mipmap.login_logo,
								bodys.bodys.logo);
					}

					@Override
					public void onFailure(int statusCode) {
						dismissLoading();
					}
				});
	}
}
