/*
 * TextView that counts down before a code can be requested again. startCount disables the view and
 * posts a runnable that shows the remaining seconds once per second. When the count reaches zero,
 * the runnable re-enables the view and shows the re-get text. stopCount ends the countdown early
 * and restores the same state. stop only removes pending callbacks and leaves the text and enabled
 * state as they are.
 */
package com.elbelix.smartbra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elbelix.smartbra.R;

public class GetCodeView extends TextView {

	public GetCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GetCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private Context mContext;

	private void init(Context context) {
		mContext = context;
	}

	public void stop() {
		removeCallbacks(runnable);
	}

	/**
	 * reGetTime is not reset here, so after stop() a new startCount resumes from the remaining
	 * count instead of 60.
	 */
	public void startCount() {
		setEnabled(false);
		// Removing any pending runnable first keeps two callback chains from counting down at
		// once.
		removeCallbacks(runnable);
		post(runnable);
	}
	
	public void stopCount(){
		removeCallbacks(runnable);
		setEnabled(true);
		reGetTime = 60;
		setText(mContext.getResources().getString(R.string.forget_pwd_reget_code));
	}

	private int reGetTime = 60;
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Starting from 60, the view shows 60, 59 and so on down to 1, one second apart. The
			// next run finds 0 and resets the view.
			if (reGetTime > 0) {
				setText(String.format(mContext.getResources().getString(
						R.string.reset_pwd_resend_delay), reGetTime));
				// Posted before the decrement, so the next run, one second later, sees the lowered
				// value.
				postDelayed(runnable, 1 * 1000L);
				reGetTime--;
			} else {
				stop();
				setEnabled(true);
				reGetTime = 60;
				setText(mContext.getResources().getString(
						R.string.forget_pwd_reget_code));
			}
		}
	};
}
