/*
 * Shows a non-cancelable firmware-update prompt with confirm, cancel and an optional third button,
 * each of which dismisses and then calls the matching OnNewDeviceInfoListener method.
 * setFirmwareVersionInfo fills the message from the update notes and keeps the info, so confirm
 * can later pass its dfuURL to onGotoUpload. The generic text setters let the same layout serve
 * other messages, in which case confirm passes an empty path.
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
import com.elbelix.smartbra.vo.bean.DeviceBodyInfo;

public class NewDeviceInfoDialog extends BaseDarkBlurDialog {

private Context mContext;
private View root;
private TextView message;
private TextView title;
private TextView confirm;
private TextView cancel;
private TextView other;

private OnNewDeviceInfoListener onNewDeviceInfoListener;
private DeviceBodyInfo deviceBodyInfo;

public void setOnNewDeviceInfoListener(OnNewDeviceInfoListener onNewDeviceInfoListener) {
	this.onNewDeviceInfoListener = onNewDeviceInfoListener;
}

public void setFirmwareVersionInfo(DeviceBodyInfo deviceBodyInfo) {
	this.deviceBodyInfo = deviceBodyInfo;
	message.setText(deviceBodyInfo.notes);
	// Only a mandatoryUpgrade of exactly "1" picks the forced-upgrade label; any other value, null
	// included, picks the ordinary upgrade label. A null deviceBodyInfo argument throws
	// NullPointerException at the line above.
	confirm.setText("1".equals(deviceBodyInfo.mandatoryUpgrade) ? "强制升级" : "去升级");
}

public void setMessage(String text) {
	message.setText(text);
}

public void setDialogTitle(String text){
	title.setText(text);
}

public void setConfirm(String text){
	confirm.setText(text);
}

public void setCancel(String text){
	cancel.setText(text);
}

public void setOther(String text){
	other.setText(text);
}

public void setOtherVisible(boolean visible){
	other.setVisibility(visible ? View.VISIBLE : View.GONE);
}

public NewDeviceInfoDialog(Context mContext) {
	super(mContext, R.style.bo_mi_dialog);
	this.mContext = mContext;

	root = View.inflate(mContext, R.layout.dialog_new_device_info, null);
	message = (TextView) root.findViewById(R.id.message);
	title = (TextView) root.findViewById(R.id.title);
	confirm = (TextView) root.findViewById(R.id.confirm);
	cancel = (TextView) root.findViewById(R.id.cancel);
	other = (TextView) root.findViewById(R.id.other);
	// The third button starts hidden and appears only after setOtherVisible(true).
	other.setVisibility(View.GONE);

	cancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			if (onNewDeviceInfoListener != null) {
				onNewDeviceInfoListener.onCancelUpload();
			}
		}
	});

	confirm.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			if (onNewDeviceInfoListener != null) {
				// With no firmware info set, the listener gets an empty string rather than null,
				// so it can test the path with isEmpty.
				onNewDeviceInfoListener.onGotoUpload(deviceBodyInfo != null ? deviceBodyInfo.dfuURL : "");
			}
		}
	});
  
  other.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (onNewDeviceInfoListener != null) {
				onNewDeviceInfoListener.onOther();
            }
        }
    });
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(root);
	Utils.setDialogAttributes((Activity) mContext, this, 0.7f, 0, Gravity.CENTER);
	getWindow().setWindowAnimations(R.style.dialog_out_in);
	getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	// Back and outside taps are disabled, so the user can close the dialog only through one of the
	// three buttons.
	setCancelable(false);
}

public interface OnNewDeviceInfoListener {
	public void onCancelUpload();

	public void onGotoUpload(String path);
  
  public void onOther();
}
}
