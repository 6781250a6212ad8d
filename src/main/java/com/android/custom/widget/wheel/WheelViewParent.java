/*
 * Plain LinearLayout container with the three standard view constructors, so it can be built from
 * code or inflated from XML.
 */
package com.android.custom.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WheelViewParent extends LinearLayout {
	private float angle = 10;  //in degrees.

	public WheelViewParent(Context context) {
		super(context);
	}

	public WheelViewParent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelViewParent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
