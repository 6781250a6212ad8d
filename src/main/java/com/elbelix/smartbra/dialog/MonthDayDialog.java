/*
 * Lets the user pick a period length from a bottom-anchored numeric wheel running from 1 to 30.
 * The wheel is built and preset in the constructor; save hands the selected value as a string to
 * PeroidDayListener and then dismisses, while cancel only dismisses. getPeriodDays offers the same
 * selection as an int for callers that read it directly.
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
import com.elbelix.smartbra.utils.Utils;
import com.android.custom.widget.wheel.NumericWheelAdapter;
import com.android.custom.widget.wheel.WheelView;

public class MonthDayDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private View root;
	private WheelView averagePeriodWheel;
	private NumericWheelAdapter averagePeriodAdapter;
	private View save;
	private View cancel;
	private PeroidDayListener peroidDayListener;

	public void setPeroidDayListener(PeroidDayListener mPeroidDayListener) {
		this.peroidDayListener = mPeroidDayListener;
	}

	public int getPeriodDays() {
		try {
			return Integer.parseInt(averagePeriodAdapter.getItem(averagePeriodWheel.getCurrentItem()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// A NumberFormatException, including the one Integer.parseInt throws for a null item,
		// falls back to 30, the same value the wheel starts on.
		return 30;
	}

	public MonthDayDialog(Context context) {
		super(context);
		this.mContext = context;

		root = View.inflate(mContext, R.layout.dialog_peroid_day, null);

		save = root.findViewById(R.id.save);
		cancel = root.findViewById(R.id.cancle);
		averagePeriodWheel = (WheelView) root.findViewById(R.id.average_period_wheel);

		save.setOnClickListener(this);
		cancel.setOnClickListener(this);

		averagePeriodAdapter = new NumericWheelAdapter(1, 30);
		averagePeriodWheel.setAdapter(averagePeriodAdapter);
		averagePeriodWheel.setVisibleItems(5);
		averagePeriodWheel.setCyclic(true);
		// The last item of the 1 to 30 range is preselected, so the wheel opens on 30; cyclic mode
		// lets scrolling wrap from 30 back round to 1.
		averagePeriodWheel.setCurrentItem(averagePeriodAdapter.getItemsCount() - 1);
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

	public interface PeroidDayListener {
		public void onCheck(String day);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.save) {
			if (peroidDayListener != null) {
				// The listener receives the adapter's string for the current item rather than a
				// parsed int, so the 30 fallback of getPeriodDays does not apply here.
				peroidDayListener.onCheck(averagePeriodAdapter.getItem(averagePeriodWheel.getCurrentItem()));
			}
			dismiss();
		} else if (id == R.id.cancle) {
			dismiss();
		}
	}
}
