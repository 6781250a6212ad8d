/*
 * Shows remind entries as list rows, each wrapped in a SlideView that slides open to reveal a
 * remove control. setData replaces the list and remove drops one entry, and both refresh the list.
 * A click on a row's remove control hands that entry and its position to the registered
 * OnRemoveListener. SlideListener keeps at most one row open by closing the previously opened row
 * when another slides.
 */
package com.elbelix.smartbra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.ImageUtils;
import com.elbelix.smartbra.vo.bean.RemindInfo;
import com.android.custom.widget.adpter.ItemRemovableAdapter;
import com.android.custom.widget.view.SlideView;

import java.util.ArrayList;

public class BirthdayNotifyAdapter extends ItemRemovableAdapter {

	private Context mContext;

	private OnRemoveListener onRemoveListener;
	
	public OnRemoveListener getOnRemoveListener() {
		return onRemoveListener;
	}

	public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
		this.onRemoveListener = onRemoveListener;
	}

	public BirthdayNotifyAdapter(Context context) {
		this.mContext = context;
	}

	/** 设置数据 */
	public void setData(ArrayList<RemindInfo> remindInfos) {
		this.remindInfos = remindInfos;
		notifyDataSetChanged();
	}

	/** 移除指定位置的数据 */
	public void remove(int position) {
		// On an empty list nothing is removed, but the refresh still runs; an out-of-range
		// position still throws from getItem.
		if (getCount() >= 1) {
			// Removal is by object, so if equal entries exist, the first equal one goes, not
			// necessarily the one at position.
			remindInfos.remove(getItem(position));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty, so no rows are drawn before setData.
		return remindInfos == null ? 0 : remindInfos.size();
	}

	@Override
	public RemindInfo getItem(int position) {
		return remindInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RemindInfo remindInfo = getItem(position);
		SlideView slideView = (SlideView) convertView;
		Holder holder = null;
		if (slideView == null) {
			holder = new Holder();
			View itemView = View.inflate(mContext,R.layout.list_item_birthday_notify,null);
			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			holder.slideView = slideView;
			holder.beforeDays = (TextView) itemView.findViewById(R.id.before_days);
			holder.date = (TextView) itemView.findViewById(R.id.date);
			holder.header = (ImageView) itemView.findViewById(R.id.header);
			// The remove control is looked up on the SlideView, not on the inflated item layout.
			holder.remove = slideView.findViewById(R.id.holder);
			holder.remove.setBackgroundResource(R.color.birthday_notify_title_bg);
			slideView.setTag(holder);
		} else {
			holder = (Holder) slideView.getTag();
		}
		// A recycled row may still be slid open, so it is closed before being rebound.
		holder.slideView.shrink();
		holder.date.setText(remindInfo.time);
		// For example, before = 3 shows "提前3天提醒".
		holder.beforeDays.setText("提前"+remindInfo.before+"天提醒");
		ImageUtils.displayImage(holder.header, R.mipmap.birth_head_01, remindInfo.headerUrl);
		holder.slideView.setOnSlideListener(new SlideListener());
		// A new listener is set on every bind so the captured entry and position match the row now
		// shown.
		holder.remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onRemoveListener != null) {
					onRemoveListener.onRemove(remindInfo,position);
				}
			}
		});
		return slideView;
	}

	public static class Holder {
		public TextView beforeDays, date;
		public ImageView header;
		public View remove;
		public SlideView slideView;
	}

	public ArrayList<RemindInfo> remindInfos;// 实体列表

	/** 滑动view的监听 */
	private class SlideListener implements SlideView.OnSlideListener {

		@Override
		public void onSlide(View view, int status) {
			if (mLastSlideViewWithStatusOn != null
					&& !mLastSlideViewWithStatusOn.equals(view)) {
				// Closes the row that was open before when a different row slides.
				mLastSlideViewWithStatusOn.shrink();
			}

			// 2: the view has been slid open
			if (status == SlideView.SLIDE_STATUS_ON) {
				mLastSlideViewWithStatusOn = (SlideView) view;
			}
		}
	}

	/** 移除按钮的监听 */
	public static interface OnRemoveListener {
		public void onRemove(RemindInfo remindInfo,int position);
	}
}
