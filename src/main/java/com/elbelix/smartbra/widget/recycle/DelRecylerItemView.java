/*
 * Slide-to-open list item that decides, for each touch event, whether the ancestor three levels up
 * may intercept: a gesture detector flags mostly vertical scrolls and flings, which are left to
 * that ancestor, while other moves stay with this view.
 */
package com.elbelix.smartbra.widget.recycle;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elbelix.smartbra.utils.GDebug;
import com.android.custom.widget.view.SlideView;

public class DelRecylerItemView extends SlideView {

	public static final String TAG = "DelRecylerItemView";
	/**
	 * It receives every event from dispatchTouchEvent, so it sees the whole gesture before child
	 * views do.
	 */
	private GestureDetector mDetector = new GestureDetector(new YScrollDetector());

	public DelRecylerItemView(Context context) {
		super(context);
	}

	private class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Vertical wins only when strictly larger, e.g. distanceX 3 and distanceY 5 returns
			// true, while equal movement counts as horizontal.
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDetector.onTouchEvent(ev)) {
			// True means the move is vertical, so the ancestor may intercept and scroll; otherwise
			// it is told not to, which keeps horizontal swipes here.
			getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
		} else {
			getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
		}
		GDebug.e(TAG, "dispatchTouchEvent ev: " + ev.getX());

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// on touch down while open the item is shrunk and the event is not consumed
		if (event.getAction() == MotionEvent.ACTION_DOWN && getStatus() == SLIDE_STATUS_ON) {
			shrink();
			return false;
		}

		// whether the event is needed to be processed, if not then move to its parents' touch event
		boolean result = onRequireTouchEvent(event);
		if (result){
			return result;

		} else
			return super.onTouchEvent(event);
	}
}
