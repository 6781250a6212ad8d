/*
 * Lets the user pick a period duration from 1 to 9 on a bottom-anchored cyclic wheel, restoring
 * and saving the wheel position under the "period_duration_ITEM" preference. It reuses the
 * notify-days layout and its wheel id, so changes to that layout affect both dialogs. Save sends
 * the selected value string to PeriodDurationDListener, stores the position and dismisses; cancel
 * only dismisses.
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

public class PeriodDurationDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private View root;
	private WheelView durationWheel;
	private NumericWheelAdapter durationAdapter;
	private View save;
	private View cancel;
	private PeriodDurationDListener periodDurationDListener;
	private int duration;

	public void setPeriodDurationDListener(PeriodDurationDListener listener) {
		this.periodDurationDListener = listener;
	}

	public int getDuration() {
		try {
			return Integer.parseInt(durationAdapter.getItem(durationWheel.getCurrentItem()).toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// A NumberFormatException, such as one from a null item, returns 10.
		return 10;
	}

	public void setDuration(int duration) {
		// Only updates the field; the wheel selection is unchanged, so use setCurrentItem to move
		// it.
		this.duration = duration;
	}

	public void setCurrentItem(int position) {
		durationWheel.setCurrentItem(position);
	}

	public PeriodDurationDialog(Context context) {
		super(context, R.style.bo_mi_dialog);
		this.mContext = context;

		root = View.inflate(mContext, R.layout.dialog_notify_days, null);

		save = root.findViewById(R.id.save);
		cancel = root.findViewById(R.id.cancle);
		durationWheel = (WheelView) root.findViewById(R.id.notify_days_wheel);

		save.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		// The stored value is a wheel position defaulting to 0; a stored 4, for example, yields
		// duration 5 and opens the wheel on 5.
		int index = PreferUtils.getInteger(mContext, "period_duration_ITEM", 0);
		this.duration = index + 1;

		durationAdapter = new NumericWheelAdapter(1, 9);
		durationWheel.setAdapter(durationAdapter);
		durationWheel.setVisibleItems(5);
		durationWheel.setCurrentItem(index );// 默认
		durationWheel.setCyclic(true);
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

	public interface PeriodDurationDListener {
		public void onCheck(String day);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.save) {
			if (periodDurationDListener != null) {
				periodDurationDListener.onCheck(durationAdapter.getItem(durationWheel.getCurrentItem()));
				// Like the value sent to the listener, the position is saved only when a listener
				// is set, and the next dialog built reads it back in its constructor.
				PreferUtils.saveInteger(mContext, "period_duration_ITEM", durationWheel.getCurrentItem());
			}
			dismiss();
		} else if (id == R.id.cancle) {
			dismiss();
		}
	}
}
