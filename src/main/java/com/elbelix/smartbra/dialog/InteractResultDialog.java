/*
 * Shows a centered result message headed by a connected account's avatar, with confirm and cancel
 * buttons that both just dismiss. Callers must call setConnectAccount before setMessage, because
 * setMessage prefixes the text with that account's nickname. The cancel button and its divider can
 * be hidden together through setCancelVisible, and both button labels come from string resources
 * set in the constructor.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.ImageUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.ConnectAccountInfo;

public class InteractResultDialog extends BaseDarkBlurDialog {

private Context context;
private OnInteractListner mListner;
private ConnectAccountInfo connectAccount;
private View content;
private ImageView circleImg;
private TextView confirm;
private TextView cancel;
private TextView message;
public static final String TAG = "MiDialog";
private View cancel_line;

public void setListner(OnInteractListner mListner) {
	this.mListner = mListner;
}

public void setConnectAccount(ConnectAccountInfo connectAccount) {
	this.connectAccount = connectAccount;
	// Loads the account's header image into the round header view, passing husband_head_01 along
	// as the default resource.
	ImageUtils.displayImage(circleImg, R.mipmap.husband_head_01, connectAccount.headerurl);
}
public void setMessage(String text){
	// For nickname "Sam" and text " has replied" the message reads "Sam has replied"; if
	// setConnectAccount was never called, this throws NullPointerException.
	message.setText(connectAccount.nickName + text);
}


public InteractResultDialog(Context _context) {
	super(_context, R.style.bo_mi_dialog);
	this.context = _context;

	content = View.inflate(context, R.layout.dialog, null);
	circleImg = (ImageView) content.findViewById(R.id.header);
	confirm = (TextView) content.findViewById(R.id.confirm);
	cancel = (TextView) content.findViewById(R.id.cancel);
	cancel_line = content.findViewById(R.id.cancel_line);
	message = (TextView) content.findViewById(R.id.message);

	cancel.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();

		}
	});

    confirm.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();

		}
	});
    
    // The labels are set from resources after inflation, so they override any text the shared
    // dialog layout defines for these buttons.
    confirm.setText(getContext().getResources().getString(R.string.btn_ok));
    cancel.setText(getContext().getResources().getString(R.string.btn_cancel));
}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(content);
	Utils.setDialogAttributes((Activity) context, this, 0.8f, 0, Gravity.CENTER);
	getWindow().setWindowAnimations(R.style.dialog_out_in);
	getWindow().setBackgroundDrawableResource(android.R.color.transparent);
}



public interface OnInteractListner {
	public void accept();
	public void refuse();
}

public void setCancelVisible(boolean visible){
	// The divider and the button are toggled together, so the layout never shows a separator
	// beside a hidden button.
	cancel_line.setVisibility(visible ? View.VISIBLE : View.GONE);
	cancel.setVisibility(visible ? View.VISIBLE : View.GONE);
}
}
