/*
 * Horizontal slider. A track line runs between points inset half the label width from each edge. A
 * small circle child marks the position, and a TextView label above it shows (int)(percent *
 * maxValue) followed by sign. A press near the circle starts a drag: onTouchEvent turns x into
 * percent, requestLayout repositions both children in onLayout, and invalidate redraws the filled
 * part of the line. On UP or CANCEL the listener receives percent and its integer value. Colours
 * depend on the stored gender preference, with value 2 choosing red and any other value blue.
 * setProgress neither clamps the value nor requests layout.
 */
package com.elbelix.smartbra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.dialog.ValueDialog;
import com.elbelix.smartbra.utils.GDebug;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;

public class ProGressView extends RelativeLayout {
	public static final String TAG = "ProGressView";
	/**
	 * 进度阀
	 */
	private float percent = 0F;

	private CircleView circle;

	private int viewWidth;

	private int viewHeight;

	/**
	 * Track length in pixels (width minus label width), recomputed on every layout.
	 */
	private int fullValue;

	private TextView valueView;

	private String sign = "";
	private int valueViewW;
	private int valueViewH;

	private int circleWidth;
	private int circleHeight;

	private OnProgressListener onProgressListener;

	private int maxValue;

	private int circleDrawable, contentColor;

	private Paint trackPaint, progressPaint;

	private ValueDialog dialog;

	private int downX, downY;

	private boolean isHit = false;

	private boolean isHitForOnce = true;

	public void setSign(String s) {
		sign = s;
	}

	public void setMaxValue(int max) {
		maxValue = max;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setOnProgressListener(OnProgressListener listener) {
		onProgressListener = listener;
	}

	public void setProgress(float p) {
		percent = p;
	}

	public interface OnProgressListener {
		void onNewProgress(float p, int value);
	}

	public ProGressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ProGressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProGressView(Context context) {
		super(context);
		init();
	}

	private void init() {
		int gender = PreferUtils.getGender(getContext());
		contentColor = gender == 2 ? R.color.red_color
				: R.color.blue_color;
		circleDrawable = gender == 2 ? R.drawable.wife_progress_cricle_dra
				: R.drawable.husband_progress_cricle_dra;
		trackPaint = new Paint();
		progressPaint = new Paint();

		trackPaint.setAntiAlias(true);
		trackPaint.setStrokeWidth(Utils.dip2FloatPx(getContext(), 1.2f));
		trackPaint.setColor(getResources().getColor(R.color.week_white2));

		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(Utils.dip2FloatPx(getContext(), 1.2f));
		progressPaint.setColor(getResources().getColor(contentColor));

		circle = new CircleView(getContext());
		circle.setBackgroundResource(circleDrawable);
		circleWidth = circleHeight = Utils.dip2px(getContext(), 8);
		RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(circleWidth, circleWidth);
		circle.setLayoutParams(circleParams);

		dialog = new ValueDialog(getContext());

		valueView = new TextView(getContext());
		valueView.setTextColor(getContext().getResources().getColor(
				PreferUtils.getGender(getContext()) == 2 ? R.color.red_color : R.color.blue_color));
		valueView.setTextSize(12);
		valueView.setGravity(Gravity.CENTER);
		valueViewH = Utils.dip2px(getContext(), 25);
		// The label is 25dp tall and 1.7 times as wide.
		valueViewW = (int) (valueViewH * 1.7);
		RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(valueViewW, valueViewH);
		valueView.setLayoutParams(valueParams);

		addView(circle);
		addView(valueView);
		setWillNotDraw(false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		// Example: width 500, label 85 and circle 16 give fullValue 415. At percent 0.5, left
		// becomes 207 + 42 + 8 = 257, then the circle spans 241..257, centred at 249 on the track.
		fullValue = viewWidth - valueViewW;
		int left = (int) (fullValue * percent) + valueViewW / 2 + circleWidth / 2;

		int right = left;
		left = left - circleWidth;
		// Keeps the circle from starting left of the track's start point.
		if (left < valueViewW / 2 - circleWidth / 2) {
			left = valueViewW / 2 - circleWidth / 2;
		}
		if (right - left < circleWidth) {
			right = left + circleWidth;
		}

		int top = viewHeight / 2 - circleHeight / 2;
		int bottom = viewHeight / 2 + circleHeight / 2;

		circle.layout(left, top, right, bottom);

		// the value label is centered above the circle
		int center = (left + right) / 2;
		right = center + valueViewW / 2;
		left = center - valueViewW / 2;
		// Keeps the label inside the left edge while preserving its full width.
		if (left < 0) {
			left = 0;
		}

		if (right - left < valueViewW) {
			right = valueViewW + left;
		}

		// The label's bottom sits 2dp below the circle's top, so the label sits just above the
		// circle and overlaps it by 2dp.
		valueView.layout(left, viewHeight / 2 - circleHeight / 2 + Utils.dip2px(getContext(), 2)
				- valueViewH, right, viewHeight / 2 - circleHeight / 2
				+ Utils.dip2px(getContext(), 2));

		// The text is refreshed only here, so a value changed by setProgress shows only after the
		// next layout.
		valueView.setText((int) (percent * maxValue) + sign);
		GDebug.e(TAG, "valueView center: " + (left + right) / 2
				+ " \n circle center : " + center);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			isHit = isHit();
		// DOWN has no break and falls through, so a press near the circle moves it straight to the
		// touched x.
		case MotionEvent.ACTION_MOVE:
			downX = (int) event.getX();
			downY = (int) event.getY();
			// Once the circle is hit, the flag stays true until UP or CANCEL, so the drag
			// continues even after the finger leaves the hit area.
			if (!isHit) {
				isHit = isHit();
			}
			if (isHit) {
				// The track starts valueViewW / 2 in from the left edge.
				percent = (event.getX() - valueViewW / 2) / fullValue;
				percent = percent > 1 ? 1 : percent;
				percent = percent < 0 ? 0 : percent;
				if (isHitForOnce) {
					isHitForOnce = false;
				}
				requestLayout();
				invalidate();
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// The listener fires on every UP or CANCEL, even if nothing was dragged, and the value
			// is truncated toward zero.
			if (isHit) {
				circle.playAnimate();
			}
			isHit = false;
			isHitForOnce = true;
			if (onProgressListener != null) {
				onProgressListener.onNewProgress(percent, (int) (maxValue * percent));
			}
			break;
		}
		return true;
	}

	public int getCurrentValue() {
		return (int) (maxValue * percent);
	}

	/**
	 * The circle's hit rect is widened by twice the circle size on each side; a 16px circle gives
	 * an 80px-square target.
	 */
	private boolean isHit() {
		Rect rect = new Rect();
		circle.getHitRect(rect);
		rect.left -= circleWidth * 2;
		rect.right += circleWidth * 2;
		rect.top -= circleHeight * 2;
		rect.bottom += circleHeight * 2;
		return rect.contains(downX, downY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// At percent 1, fullValue + valueViewW / 2 can fall one pixel short of the track end when
		// the label width is odd. With width 500 and label 85 it gives 457 instead of 458, so the
		// end point is taken from the track itself.
		float stopX = percent == 1 ? getWidth() - valueViewW / 2 : (fullValue * percent)
				+ valueViewW / 2;
		canvas.drawLine(valueViewW / 2, getHeight() / 2, getWidth() - valueViewW / 2,
				getHeight() / 2, trackPaint);// 横线
		canvas.drawLine(valueViewW / 2, getHeight() / 2, stopX, getHeight() / 2, progressPaint);

	}
}
