package com.elbelix.smartbra.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Arc gauge under the heating screen's time knob: the lower arc from 190° turning 200°
 * counter-clockwise (the knob's 10°..-190° turn). Its caller passes the share still ahead of the
 * knob (100 at 0 min, 0 at 10 min), so the filled part, from 0 min up to the knob, is the rest.
 */
public class TimeColorArcProgressBar extends ColorArcProgressBar {

    public TimeColorArcProgressBar(Context context) {
        this(context, null);
    }

    public TimeColorArcProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeColorArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startAngle = 190f;
        sweepAngle = -200f;
    }

    @Override
    protected float filledFraction(float value, float max) {
        return 1f - value / max;
    }
}
