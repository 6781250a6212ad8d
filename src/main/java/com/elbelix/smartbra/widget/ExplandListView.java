package com.elbelix.smartbra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that sizes itself to all of its rows.
 */
public class ExplandListView extends ListView {
	public boolean isEnableExplandMode() {
		return enableExplandMode;
	}

	public void setEnableExplandMode(boolean enableExplandMode) {
		this.enableExplandMode = enableExplandMode;
	}

	private boolean enableExplandMode = true; // default

	public ExplandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExplandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExplandListView(Context context) {
		super(context);
	}

	/**
	 * 
	 * 设置不滚动
	 */

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// A MeasureSpec keeps its size in the low 30 bits. Shifting by 2 gives the largest size
		// that fits. AT_MOST then lets ListView report the full height of its rows.
		// With expand mode off the caller's spec is kept, so the list scrolls as usual.
		heightMeasureSpec = enableExplandMode ? MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
