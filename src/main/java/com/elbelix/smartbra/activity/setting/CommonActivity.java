/*
 * Shows one text page fetched from the server. API_TYPE chooses the user agreement (1) or the
 * operation text (2), and TITLE gives the screen title. Both requests put the response's content
 * into the content view and register their handle with the app's NetHandleManager under this
 * class. Any other type leaves the page empty.
 */
package com.elbelix.smartbra.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.vo.result.AgreementResult;
import com.loopj.android.http.RequestHandle;

public class CommonActivity extends BaseTitleActivity {

	public static final String API_TYPE = "api_type";

	public static final String TITLE = "title";

	public static final int USER_AGREEMENT = 1;
	public static final int OPERATION = 2;

	private TextView content;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getIntent().getStringExtra(TITLE));
		setContentViewWithTop(R.layout.activity_common);
		// Defaults to -1 when the extra is missing, which matches neither type, so no request is
		// made.
		type = getIntent().getIntExtra(API_TYPE, -1);

		content = (TextView) findViewById(R.id.content);
		if (type == USER_AGREEMENT) {
			requestAgreement();
		} else if (type == OPERATION) {
			requestOperations();
		}
	}

	private void requestAgreement() {
		showLoading();
		RequestHandle mHandle = ApiUtils
				.userAgreement(new ResponseHandler<AgreementResult>(this,
						AgreementResult.class) {

					@Override
					public void onSuccess(AgreementResult bodys) {
						dismissLoading();
						// Success shows the agreement text from bodys.bodys.content; failure only
						// dismisses loading and leaves the view empty.
						content.setText(bodys.bodys.content);
					}

					@Override
					public void onFailure(int statusCode) {
						dismissLoading();
					}
				});
		getApp().getNetHandleManager().push(mHandle, getClass());
	}

	/**
	 * Follows the same flow as requestAgreement but calls ApiUtils.operation for the operation
	 * text.
	 */
	private void requestOperations() {
		showLoading();
		RequestHandle mHandle = ApiUtils
				.operation(new ResponseHandler<AgreementResult>(this,
						AgreementResult.class) {

					@Override
					public void onSuccess(AgreementResult bodys) {
						dismissLoading();
						content.setText(bodys.bodys.content);
					}

					@Override
					public void onFailure(int statusCode) {
						dismissLoading();
					}
				});
		getApp().getNetHandleManager().push(mHandle, getClass());
	}
}
