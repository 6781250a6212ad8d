/*
 * Shows an incoming interaction request with the sender's avatar and a message, and answers it
 * both to the local listener and to the server. setInteract must run before either button is
 * pressed, since both paths read interact.data.id to report the answer. Each button dismisses,
 * notifies the optional listener, then sends the answer through ApiUtils.acceptBoMi, with 1 for
 * confirm and 2 for cancel. Back and outside taps are disabled, so the user has to pick one of the
 * two answers to close it.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.ImageUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.push.Interact;
import com.elbelix.smartbra.vo.result.InteractResult;

public class MiDialog extends Dialog {

private Context context;
private OnInteractListner mListner;
private Interact interact;
private View content;
private ImageView circleImg;
private View confirm;
private View cancel;
private TextView message;
public static final String TAG = "MiDialog";

public void setListner(OnInteractListner mListner) {
	this.mListner = mListner;
}

public Interact getInteract() {
	return interact;
}

public void setInteract(Interact interact, String msg) {
	this.interact = interact;
	// Loads data.headerUrl into the header view, passing care_head_02 as the default resource; a
	// null interact throws here.
	ImageUtils.displayImage(circleImg, R.mipmap.care_head_02, interact.data.headerUrl);
	message.setText(msg);
}
public void setMessage(String text){
	message.setText(text);
}


public MiDialog(Context _context) {
	super(_context, R.style.bo_mi_dialog);
	this.context = _context;

	content = View.inflate(context, R.layout.dialog, null);
	circleImg = (ImageView) content.findViewById(R.id.header);
	confirm = content.findViewById(R.id.confirm);
	cancel = content.findViewById(R.id.cancel);
	message = (TextView) content.findViewById(R.id.message);

	cancel.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			if (mListner != null) {
				mListner.refuse();
			}
			// Code 2 is the answer sent on cancel; the listener runs first and the request is made
			// afterwards.
			acceptBoMi(2);

		}
	});

	confirm.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			if (mListner != null) {
				mListner.accept(interact);
			}
			acceptBoMi(1);
		}
	});
}

/**
 * Posts the answer for the current interaction's data.id; both response callbacks are empty, so
 * success and failure look the same to the user, and the dialog is already dismissed either way.
 */
private void acceptBoMi(int result) {
	ApiUtils.acceptBoMi(interact.data.id, result, new ResponseHandler<InteractResult>(context, InteractResult.class) {

		@Override
		public void onSuccess(InteractResult result) {
		}

		@Override
		public void onFailure(int statusCode) {
		}
	});
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(content);
	Utils.setDialogAttributes((Activity) context, this, 0.8f, 0, Gravity.CENTER);
	getWindow().setWindowAnimations(R.style.dialog_out_in);
	getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	setCancelable(false);
}

public interface OnInteractListner {
	public void accept(Interact action);

	public void refuse();
}
}
