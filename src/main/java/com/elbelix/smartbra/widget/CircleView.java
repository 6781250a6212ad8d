/*
 * Custom View that gives callers two effects. playAnimate runs view_touch_larger_anim, and vibrate
 * drives the system vibrator for a given number of milliseconds. Every constructor calls
 * initialView, which fetches both objects once. Touch events get no special handling.
 */
package com.elbelix.smartbra.widget;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elbelix.smartbra.R;

public class CircleView extends View {

	private Vibrator mVibrator;
	private Animation animation;

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialView();
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView();
	}

	public CircleView(Context context) {
		super(context);
		initialView();
	}

	private void initialView() {
		mVibrator = (Vibrator) getContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.view_touch_larger_anim);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each case only breaks, so every action, including ones not listed, goes on to View's own
		// onTouchEvent.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Reuses the one Animation loaded in initialView, so each call restarts the same animation.
	 */
	public void playAnimate() {
		startAnimation(animation);
	}
	
	public void vibrate(long milliseconds){
		// Vibrator.vibrate needs the VIBRATE permission declared in the app manifest.
		mVibrator.vibrate(milliseconds);
	}
}
