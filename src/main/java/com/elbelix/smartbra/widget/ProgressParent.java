/*
 * LinearLayout that passes every touch event through a GestureDetector before normal dispatch.
 * When that event completes a scroll or fling that is more vertical than horizontal, the ancestor
 * three levels up may intercept the gesture. For every other event, that ancestor is told not to
 * intercept, which keeps horizontal drags inside this layout's children.
 */
package com.elbelix.smartbra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.elbelix.smartbra.utils.GDebug;

public class ProgressParent extends LinearLayout {
	public static final String TAG = "ProgressParent";

	private GestureDetector mDetector = new GestureDetector(new YScrollDetector());

	public ProgressParent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProgressParent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressParent(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDetector.onTouchEvent(ev)) {
			// Requires at least three ancestors; the request goes to the third one up.
			getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
		} else {
			getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
		}
		GDebug.e(TAG, "dispatchTouchEvent ev: " + ev.getX());
		return super.dispatchTouchEvent(ev);
	}

	private class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Counts as vertical only when the vertical step is strictly larger; equal steps are
			// treated as horizontal.
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				GDebug.e(TAG, "Y scroll");
				return true;
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (Math.abs(velocityY) > Math.abs(velocityX)) {
				GDebug.e(TAG, "Y scroll");
				return true;
			}
			return false;
		}
	}
}
