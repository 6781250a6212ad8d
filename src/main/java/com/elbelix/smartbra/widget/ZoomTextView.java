/*
 * TextView that plays a zoom animation on each click, using one Animation loaded once in init. It
 * also sets its text colour from the stored gender preference (2 gives red, anything else blue)
 * before the normal click handling runs.
 */
package com.elbelix.smartbra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.PreferUtils;

public class ZoomTextView extends TextView {
	private Animation animation;

	public ZoomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ZoomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZoomTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_touch_larger_anim);

	}

	@Override
	public boolean performClick() {
		// The same Animation instance is restarted on every click, so a new click restarts a zoom
		// that is still running.
		startAnimation(animation);
		setTextColor(getResources().getColor(
				PreferUtils.getGender(getContext()) == 2 ? R.color.red_color : R.color.blue_color));
		return super.performClick();
	}
}
