/*
 * Shows a looping wheel for how much water was drunk, reports the selection on OK and remembers it
 * between openings. The constructor builds everything: it sizes the wheel from the app's daily
 * water target, restores the last chosen index from preferences, and wires OK and cancel. onCreate
 * then only attaches the view and positions the window.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.android.custom.widget.wheel.NumericWheelAdapter2;
import com.android.custom.widget.wheel.WheelView;

public class DrinkedWaterDialog extends Dialog {

	private View root;
	private WheelView waterWheel;
	private NumericWheelAdapter2 waterAdapter;
	private Context mContext;
	private OnDrinkedWaterListener mOnDrinkedWaterListener;

	public interface OnDrinkedWaterListener {
		public void onCheck(String water);
	}

	public void setDrinkedWaterListener(OnDrinkedWaterListener l) {
		mOnDrinkedWaterListener = l;
	}

	public void setCurrentItem(int index) {
		waterWheel.setCurrentItem(index);
	}
	
	public DrinkedWaterDialog(Context context) {
		super(context, R.style.bo_mi_dialog2);
		this.mContext = context;

		root = View.inflate(context, R.layout.dialog_drinked_water, null);

		waterWheel = (WheelView) root
				.findViewById(R.id.drinked_water_wheel);

		root.findViewById(R.id.tv_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnDrinkedWaterListener != null) {
							mOnDrinkedWaterListener
									.onCheck(waterAdapter.getItem(waterWheel.getCurrentItem()));
							// Saved only when a listener is set, so the next dialog restores this
							// index through the read below; cancel leaves the stored index
							// unchanged.
							PreferUtils.saveInteger(mContext, "last_drinked_water", waterWheel.getCurrentItem());
						}
						DrinkedWaterDialog.this.dismiss();
					}
				});
		root.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DrinkedWaterDialog.this.dismiss();
					}
				});
		int lastDrinked = PreferUtils.getInteger(mContext, "last_drinked_water", 0);
		// one wheel step per 50 units of the daily water target
		int maxNumber = Integer.parseInt(SmartBraApp.getApp().getAppConfig(context).getTotalWtater())/50;
		waterAdapter = new NumericWheelAdapter2(1, maxNumber);

		waterWheel.setAdapter(waterAdapter);
		waterWheel.setValueColor(Color.BLACK);
		waterWheel.setItemColor(Color.parseColor("#7f000000"));
		waterWheel.setVisibleItems(5);
		// Applied after the adapter is set, so the index refers to the new item range; a later
		// setCurrentItem call from the caller overrides it.
		waterWheel.setCurrentItem(lastDrinked);
		waterWheel.setCyclic(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(root);
		getWindow().setWindowAnimations(R.style.AnimationDialog);
		Utils.setDialogAttributes((Activity) mContext, this, 1f, 0f,
				Gravity.BOTTOM);
	}
}
