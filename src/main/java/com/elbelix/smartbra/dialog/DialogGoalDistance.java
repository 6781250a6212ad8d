/*
 * Lets the user pick a goal distance of 1 to 20 km on a looping wheel and hands it to a listener
 * on save. The whole view tree and the wheel are built in the constructor, so the wheel is ready
 * before show; onCreate only attaches that tree and styles the window. On save, one wheel index
 * yields both the number and the label; cancel only closes.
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
import com.android.custom.widget.wheel.OnWheelChangedListener;
import com.android.custom.widget.wheel.WheelView;

public class DialogGoalDistance extends Dialog implements
		android.view.View.OnClickListener {

	private View root;
	
	/**
	 * Must keep one label per adapter value, in order, so index i names distance i + 1; with the 1
	 * to 20 adapter that is 20 entries.
	 */
	final String[] distanceLabels = new String[] { "1km", "2km", "3km", "4km", "5km", "6km","7km", "8km", "9km", "10km", "11km", "12km", "13km", "14km", "15km", "16km", "17km", "18km", "19km", "20km" };
	private OnGoalDistancePickerListener onGoalDistancePickerListener;
	
	private WheelView wheelView;
	private View cancle;
	private View done;
	private NumericWheelAdapter distanceAdapter;
	
	private Context mContext;

	public interface OnGoalDistancePickerListener {
		void onNewGoalDistance(int distance, String distanceStr);
	}

	public void setOnGoalDistancePickerListener(
			OnGoalDistancePickerListener onGoalDistanceListener) {
		this.onGoalDistancePickerListener = onGoalDistanceListener;
	}

	private int wheelHeight;
	private int wheelWidth;
	private int achorHeight;
	private int achorWidth;

	public DialogGoalDistance(Context context) {
		super(context, R.style.bo_mi_dialog);
		this.mContext = context;
		
		root = View.inflate(mContext, R.layout.dialog_goal_step, null);
		wheelView = (WheelView)root.findViewById(R.id.goal_step_wheel);
		cancle = root.findViewById(R.id.cancle);
		done = root.findViewById(R.id.save);
		done.setOnClickListener(this);
		cancle.setOnClickListener(this);
		distanceAdapter = new NumericWheelAdapter(1, 20);  //1~20 km
		  
	    wheelView.setCyclic(true);    //循环滚动
	  
	    wheelView.setAdapter(distanceAdapter);  //设置适配器  
	  
	    // Starting at index 0 means a newly built dialog always opens on 1 km.
	    wheelView.setCurrentItem(0);   //初始化值  
	    wheelView.setVisibleItems(5);
	    wheelView.setItemColor(0x65000000);
	    wheelView.setValueColor(0x9c000000);
	  
	    wheelView.addChangingListener(new OnWheelChangedListener() {
	        public void onChanged(WheelView wheel, int oldValue, int newValue) {
	            
	        }  
	    });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(root);
		getWindow().setWindowAnimations(R.style.AnimationDialog);
		// mContext must be an Activity, as it is cast here.
		Utils.setDialogAttributes((Activity) mContext, this, 1f, 0f,
				Gravity.BOTTOM);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle:
			this.dismiss();
			break;
		case R.id.save:
			if (this.onGoalDistancePickerListener != null) {
				// Index 4 gives distance 5 and label "5km"; the listener runs before the dialog
				// closes, and without a listener save still closes.
				this.onGoalDistancePickerListener.onNewGoalDistance(
						wheelView.getCurrentItem() + 1, distanceLabels[wheelView.getCurrentItem()]);
			}
			this.dismiss();
			break;

		default:
			break;
		}
	}

}
