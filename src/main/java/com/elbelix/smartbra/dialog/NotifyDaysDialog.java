/*
 * Lets the user pick a number of days from 1 to 7 on a bottom-anchored cyclic wheel, remembering
 * the choice between openings. The constructor reads the saved wheel position from the
 * "period_notify_days" preference and preselects it; save passes the chosen value to
 * NotifyDayListener, stores the new position and dismisses, and cancel only dismisses.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.android.custom.widget.wheel.NumericWheelAdapter;
import com.android.custom.widget.wheel.WheelView;

public class NotifyDaysDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private View root;
	private WheelView notifyDaysWheel;
	private NumericWheelAdapter notifyDaysAdapter;
	private View save;
	private View cancel;
	private NotifyDayListener mNotifyDayListener;
	private int notifyDay;

	public void setNotifyDayListener(NotifyDayListener listener) {
		this.mNotifyDayListener = listener;
	}

	public int getNotifyDay() {
		try {
			return Integer.parseInt(notifyDaysAdapter.getItem(notifyDaysWheel.getCurrentItem()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// A NumberFormatException, such as one from a null item, returns 10.
		return 10;
	}

	public void setCurrentItem(int position) {
		// Takes a wheel position, not a day value: position 0 shows 1 and position 6 shows 7.
		notifyDaysWheel.setCurrentItem(position);
	}

	public NotifyDaysDialog(Context context) {
		super(context, R.style.bo_mi_dialog);
		this.mContext = context;

		root = View.inflate(mContext, R.layout.dialog_notify_days, null);

		save = root.findViewById(R.id.save);
		cancel = root.findViewById(R.id.cancle);
		notifyDaysWheel = (WheelView) root.findViewById(R.id.notify_days_wheel);

		save.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		// The preference holds a wheel position, not a day count, and 0 is used when nothing is
		// saved, so a first opening shows 1; a stored 2 makes notifyDay 3 and opens the wheel on
		// 3.
		int index = PreferUtils.getInteger(mContext, "period_notify_days", 0);
		this.notifyDay = index + 1;

		notifyDaysAdapter = new NumericWheelAdapter(1, 7);
		notifyDaysWheel.setAdapter(notifyDaysAdapter);
		notifyDaysWheel.setVisibleItems(5);
		notifyDaysWheel.setCurrentItem(index );// 默认
		notifyDaysWheel.setCyclic(true);
	}

	public void setNotifyDay(int notifyDay) {
		// Only updates the field; the wheel selection stays where it is, so setCurrentItem is
		// needed to move it.
		this.notifyDay = notifyDay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(root);
		getWindow().setWindowAnimations(R.style.AnimationDialog);
		Utils.setDialogAttributes((Activity) mContext, this, 1f, 0, Gravity.BOTTOM);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public interface NotifyDayListener {
		public void onCheck(String day);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.save) {
			if (mNotifyDayListener != null) {
				mNotifyDayListener.onCheck(notifyDaysAdapter.getItem(notifyDaysWheel.getCurrentItem()));
				// The position, not the displayed string, is saved, so the constructor can pass it
				// straight back to setCurrentItem; saving happens inside the listener check, so
				// with no listener set the choice is not remembered.
				PreferUtils.saveInteger(mContext, "period_notify_days", notifyDaysWheel.getCurrentItem());
			}
			dismiss();
		} else if (id == R.id.cancle) {
			dismiss();
		}
	}
}
