/*
 * TextView that starts view_touch_larger_anim each time a click is performed, then carries on with
 * the normal click handling.
 */
package com.elbelix.smartbra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elbelix.smartbra.R;

public class BaseZoomText extends TextView {

	private Animation animation;

	public BaseZoomText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BaseZoomText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseZoomText(Context context) {
		super(context);
		init();
	}

	/**
	 * All three constructors end here, so the animation is loaded once per view and reused on
	 * every click.
	 */
	private void init() {
		animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.view_touch_larger_anim);
	}

	@Override
	public boolean performClick() {
		// The animation starts first, then super.performClick notifies the listeners and its
		// return value is passed on unchanged.
		startAnimation(animation);
		return super.performClick();
	}
}
