/*
 * Presents a non-cancelable code-entry prompt whose title, message, button labels and code text
 * are all set by the caller, and reports button presses through OnConfirmListener. The view tree
 * is inflated in the constructor, so the setters and getCode work before show(); onCreate only
 * attaches that tree and styles the window. The cancel and apply-again buttons dismiss first and
 * then notify the listener, while check leaves the dialog open so the caller can read getCode and
 * decide what happens next.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.widget.ContainsEmojiEditext2;

public class InputCodeDialog extends BaseDarkBlurDialog {

	private Context context;
	private OnConfirmListener mListener;
	private View content;
	private TextView tv_title;
	private TextView tv_content;
	private ContainsEmojiEditext2 editor_code;
	private TextView tv_cancel;
	private TextView tv_check;
	private TextView tv_apply_again;

	public void setListener(OnConfirmListener mListener) {
		this.mListener = mListener;
	}

	public void setTitle(String title){
		tv_title.setText(title);
	}
	public void setMessage(String content){
		tv_content.setText(content);
	}
	
	public void setCancel(String text){
		tv_cancel.setText(text);
	}
	
	public void setCheck(String text){
		tv_check.setText(text);
	}
	
	public void setApplyAgain(String text){
		tv_apply_again.setText(text);
	}
	
	public void setCode(String code){
		editor_code.setText(code);
	}
	/**
	 * Reads the live field text, so it returns whatever the user has typed, not only what setCode
	 * last put there.
	 */
	public String getCode(){
		return editor_code.getText().toString();
	}
	
	public InputCodeDialog(Context context) {
		super(context, R.style.bo_mi_dialog);
		this.context = context;

		content = View.inflate(context, R.layout.dialog_input_code, null);
		tv_title = (TextView) content.findViewById(R.id.tv_title);
		tv_content = (TextView) content.findViewById(R.id.tv_content);
		editor_code = (ContainsEmojiEditext2) content.findViewById(R.id.editor_code);
		tv_cancel = (TextView) content.findViewById(R.id.tv_cancel);
		tv_check = (TextView) content.findViewById(R.id.tv_check);
		tv_apply_again = (TextView) content.findViewById(R.id.tv_apply_again);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(mListener != null){
					mListener.cancel();
				}
			}
		});
		
		// Check does not dismiss, so closing the dialog after a check is left to the listener.
		tv_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onCheck();
				}
			}
		});
		
		tv_apply_again.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(mListener != null){
					mListener.onApplyAgain();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set, which is why this call sits
		// between super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(content);
		Utils.setDialogAttributes((Activity) context, this, 0.7f, 0, Gravity.CENTER);
		getWindow().setWindowAnimations(R.style.dialog_out_in);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// With cancelation off, the back key and outside taps do nothing, so the user can close
		// the dialog only with the cancel or apply-again buttons.
		setCancelable(false);
	}

	public interface OnConfirmListener {
		void onCheck();
		void onApplyAgain();
		void cancel();
	}
}
