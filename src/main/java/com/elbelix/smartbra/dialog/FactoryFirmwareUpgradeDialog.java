/*
 * Centered, non-cancelable dialog that offers firmware upgrades for new-adapter and old-adapter
 * devices, or cancel. setFirmwareVersionInfo takes the server list, and initFirmwareVersionInfo
 * then uses compareVersion to decide which buttons show and which FactoryFirmwareInfo each button
 * passes on. Each button closes the dialog first and then calls the matching listener method. The
 * text and visibility setters act on views built in the constructor, so they work before show, but
 * a later setFirmwareVersionInfo call can override the visibility they set.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.FactoryFirmwareInfo;
import com.elbelix.smartbra.vo.bodys.FactoryFirmwareBodys;

public class FactoryFirmwareUpgradeDialog extends Dialog {
	private Context mContext;
	private View root;

	private TextView tv_title;
	private TextView tv_message;
	private TextView tv_new_version;
	private TextView tv_old_version;
	private TextView tv_cancel_upgrade;
	private LinearLayout ll_update_log;
	private OnFirmwareInfoListener onFirmwareInfoListener;

	private FactoryFirmwareBodys factoryFirmwareBodys;
	private FactoryFirmwareInfo newVersionInfo;
	/**
	 * Null until initFirmwareVersionInfo assigns it; a button tapped while its field is null
	 * passes null to the listener.
	 */
	private FactoryFirmwareInfo oldVersionInfo;

	public interface OnFirmwareInfoListener {
		public void onUpgradeNewDevice(FactoryFirmwareInfo info);

		public void onUpgradeOldDevice(FactoryFirmwareInfo info);

		public void onCancelUpgrade();
	}

	public void setOnFirmwareInfoListener(OnFirmwareInfoListener l) {
		onFirmwareInfoListener = l;
	}

	public void setFirmwareVersionInfo(FactoryFirmwareBodys firmwareInfo) {
		factoryFirmwareBodys = firmwareInfo;
		initFirmwareVersionInfo();
	}

	public void setMessageVisible(boolean visible) {
		ll_update_log.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOldVersionVisible(boolean visible) {
		tv_old_version.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTitle(String text) {
		tv_title.setText(text);
	}

	public void setMessage(String text) {
		tv_message.setText(text);
	}

	public void setUpgradeNew(String text) {
		tv_new_version.setText(text);
	}

	public void setUpgradeOld(String text) {
		tv_old_version.setText(text);
	}

	public void setCancel(String text) {
		tv_cancel_upgrade.setText(text);
	}

	public FactoryFirmwareUpgradeDialog(Context context) {
		super(context, R.style.bo_mi_dialog);
		this.mContext = context;

		root = View.inflate(context, R.layout.dialog_factory_firmware_upgrade,
				null);
		tv_title = (TextView) root.findViewById(R.id.tv_title);
		tv_message = (TextView) root.findViewById(R.id.tv_message);
		tv_new_version = (TextView) root.findViewById(R.id.tv_new_version);
		tv_old_version = (TextView) root.findViewById(R.id.tv_old_version);
		tv_cancel_upgrade = (TextView) root
				.findViewById(R.id.tv_cancel_upgrade);
		ll_update_log = (LinearLayout) root.findViewById(R.id.ll_update_log);

		tv_new_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FactoryFirmwareUpgradeDialog.this.dismiss();
				if (onFirmwareInfoListener != null) {
					onFirmwareInfoListener.onUpgradeNewDevice(newVersionInfo);
				}
			}
		});
		tv_old_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FactoryFirmwareUpgradeDialog.this.dismiss();
				if (onFirmwareInfoListener != null) {
					onFirmwareInfoListener.onUpgradeOldDevice(oldVersionInfo);
				}
			}
		});
		tv_cancel_upgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FactoryFirmwareUpgradeDialog.this.dismiss();
				if (onFirmwareInfoListener != null) {
					onFirmwareInfoListener.onCancelUpgrade();
				}
			}
		});
	}

	/**
	 * An empty list leaves both buttons and both fields as they were; bodys must not be null.
	 */
	private void initFirmwareVersionInfo() {
		// adapterVersion is compared as a number with "2". So "2", "3.1" and "10" count as new and
		// "1.9" as old.
		if (factoryFirmwareBodys.bodys.size() == 1) {
			// With one entry only one button is shown: adapterVersion "2.1" goes to the new button
			// and "1.9" to the old one. The other field keeps any value from an earlier call.
			FactoryFirmwareInfo info = factoryFirmwareBodys.bodys.get(0);
			if (compareVersion(info.adapterVersion, "2") >= 0) {
				tv_new_version.setVisibility(View.VISIBLE);
				tv_old_version.setVisibility(View.GONE);
				newVersionInfo = info;
			} else {
				tv_new_version.setVisibility(View.GONE);
				tv_old_version.setVisibility(View.VISIBLE);
				oldVersionInfo = info;
			}
		} else if (factoryFirmwareBodys.bodys.size() > 1) {
			tv_new_version.setVisibility(View.VISIBLE);
			tv_old_version.setVisibility(View.VISIBLE);
			FactoryFirmwareInfo info0 = factoryFirmwareBodys.bodys.get(0);
			FactoryFirmwareInfo info1 = factoryFirmwareBodys.bodys.get(1);
			if (compareVersion(info0.adapterVersion, info1.adapterVersion) >= 0) {
				newVersionInfo = info0;
				oldVersionInfo = info1;
			} else {
				newVersionInfo = info1;
				oldVersionInfo = info0;
			}
		}
		// Logs the chosen pair at error level on every call, including null values.
		DebugLog.e("newVersionInfo:" + newVersionInfo + ",oldVersionInfo:"
				+ oldVersionInfo);
	}

	/**
	 * Compares dotted versions part by part as numbers, so "10" ranks above "9" and "2.5.2" above
	 * "2.5". Letters in a part are skipped.
	 */
	public static int compareVersion(String a, String b) {
		String[] as = a.split("\\."), bs = b.split("\\.");
		// The shorter list is padded with 0, so "2.0" and "2" compare equal.
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			// Non-digits are stripped and "0" is prepended, so "v3" reads as 3 and an empty or
			// all-letter part reads as 0. A part with more digits than a long can hold makes
			// parseLong throw NumberFormatException.
			long x = i < as.length ? Long.parseLong("0" + as[i].replaceAll("\\D", "")) : 0;
			long y = i < bs.length ? Long.parseLong("0" + bs[i].replaceAll("\\D", "")) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(root);
		Utils.setDialogAttributes((Activity) mContext, this, 0.7f, 0f,
				Gravity.CENTER);
		getWindow().setWindowAnimations(R.style.dialog_out_in);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The back key and outside taps cannot close it; the buttons or an explicit dismiss do.
		setCancelable(false);
	}
}
