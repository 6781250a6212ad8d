/*
 * Edits one line of free text whose meaning comes from the EXTRA_TYPE extra: nickname (the default
 * when the extra is absent), signature, or feedback. onCreate uses the type to pick the title and
 * hint, and for nickname and signature it fills the editor from preferences. The title bar's
 * right-hand text acts as the submit button. Submitting checks the text, shows loading, sends the
 * matching API call, registers its handle with the app's net handle manager under this class, and
 * finishes with RESULT_OK once the server accepts it.
 */
package com.elbelix.smartbra.activity.setting;

import android.content.res.Resources;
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
import com.loopj.android.http.RequestHandle;

/**
 * ClassName: SetNickNameActivity <br/>
 * Function: modify the nickname or signature, or send feedback <br/>
 */

public class SetNickNameActivity extends BaseTitleActivity{
	/**
	 * Values callers put in EXTRA_TYPE; any other value sets no title or hint.
	 */
	public static final int NICKNAME = 2;
	public static final int SIGTRUE = 1;
	public static final int FEEDBACK = 3;
	public static final String EXTRA_TYPE = "extra_type";
	/**
	 * Request code exposed for callers that start this screen for a result.
	 */
	public static final int REQUEST_CODE = 1000;
	
	private EditText editText;
	private int type;
	private Resources res;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra, the screen edits the nickname.
		type = getIntent().getIntExtra(EXTRA_TYPE, NICKNAME);
		res = getResources();
		if(type == SIGTRUE) {
			setTitleText(res.getString(R.string.set_signature_title));	
		} else if (type == NICKNAME) {
			setTitleText(res.getString(R.string.set_nickname_title));
		} else if (type == FEEDBACK) {
			setTitleText(res.getString(R.string.set_advice_title));
		}
		// The right-hand text is set up before the content view, which comes from the base class's
		// title layout.
		setRightText(res.getString(R.string.btn_complete));
		setRightTextEnable(View.VISIBLE);
		setRightTextColor(R.color.full_red_color);
		setContentViewWithTop(R.layout.activity_set_nickname);
		
		editText = (EditText) this.findViewById(R.id.editor);
		if(type == SIGTRUE) {
			editText.setHint(res.getString(R.string.edit_signature_tip));
			editText.setText(PreferUtils.getString(mContext, "signature"));
		} else if (type == NICKNAME) {
			editText.setHint(res.getString(R.string.edit_nickname_tip));
			editText.setText(PreferUtils.getString(mContext, "nickname"));
		} else if (type == FEEDBACK) {
			editText.setHint(res.getString(R.string.edit_advice_tip));
		}
		
		setRightTextClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = editText.getText().toString();
				// Empty input gets the hint of the current type as a toast, and nothing is sent.
				if(TextUtils.isEmpty(name)) {
					if(type == SIGTRUE) {
						toast(res.getString(R.string.edit_signature_tip));
					} else if (type == NICKNAME) {
						toast(res.getString(R.string.edit_nickname_tip));
					} else if (type == FEEDBACK) {
						toast(res.getString(R.string.edit_advice_tip));
					}
					return;
				} else {
					RequestHandle handle;
					// Whitespace-only input gets past isEmpty but not this check: "   " has a
					// trimmed length of 0 and gets the please_input_content toast.
					if (name.trim().length() == 0){
						toast(res.getString(R.string.please_input_content));
						return;
					} else {
						// Length is measured after trimming, so "  Alice  " counts as 5; the
						// limits are 15 for a nickname and 60 for a signature, feedback has none,
						// and the request still carries the text exactly as typed.
						int length = name.trim().length();
						if(type == NICKNAME && (length > 15)){
							toast(res.getString(R.string.nickname_max_length));
							return;
						}else if(type == SIGTRUE && (length > 60)){
							toast(res.getString(R.string.signature_max_length));
							return;
						}
						showLoading();
						if (type == NICKNAME) {
							// The nickname update is sent for the stored uid; success closes the
							// screen with RESULT_OK, and failure only removes the loading.
							handle = ApiUtils.updateNickname(PreferUtils.getUid(mContext), name, new ResponseHandler<Callback>(mContext, Callback.class) {
								
								@Override
								public void onSuccess(Callback result) {
									dismissLoading();
									setResult(RESULT_OK);
									finish();
								}
								
								@Override
								public void onFailure(int statusCode) {
									dismissLoading();
								}
							});
							// The handle is pushed under SetNickNameActivity.class in the app's
							// net handle manager.
							getApp().getNetHandleManager().push(handle, SetNickNameActivity.class);
						} else if (type == SIGTRUE) {
							if(TextUtils.isEmpty(name)) {
								toast(res.getString(R.string.edit_signature_tip));
								return;
							} else {
								handle = ApiUtils.updateSignature(PreferUtils.getUid(mContext), name, new ResponseHandler<Callback>(mContext, Callback.class) {

									@Override
									public void onSuccess(Callback result) {
										dismissLoading();
										setResult(RESULT_OK);
										finish();
									}

									@Override
									public void onFailure(int statusCode) {
										dismissLoading();
									}
								});
								getApp().getNetHandleManager().push(handle, SetNickNameActivity.class);
							}
						} else if (type == FEEDBACK) {
							if(TextUtils.isEmpty(name)) {
								toast(res.getString(R.string.edit_advice_tip));
								return;
							} else {
								// Unlike the other two calls, feedback is sent without the user's
								// uid.
								handle = ApiUtils.saveFeedback(name, new ResponseHandler<Callback>(mContext, Callback.class) {

									@Override
									public void onSuccess(Callback result) {
										dismissLoading();
										setResult(RESULT_OK);
										finish();
									}

									@Override
									public void onFailure(int statusCode) {
										dismissLoading();
									}
								});
								getApp().getNetHandleManager().push(handle, SetNickNameActivity.class);
							}
						}
					}
				}
			}
		});
	}

}
