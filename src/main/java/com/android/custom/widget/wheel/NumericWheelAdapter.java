/*
 * Maps wheel index i to the integer minValue + i, so index 0 is minValue and the count is the
 * inclusive span. Text is formatted on each call and nothing is cached.
 */
package com.android.custom.widget.wheel;

/**
 * Wheel adapter for the whole numbers minValue..maxValue, shown plain or through a format such as "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indexes give null, which WheelView's draw loop skips.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        // Inclusive: 1..12 gives 12; when maxValue < minValue the count is zero or negative.
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Digit count of the larger magnitude, widened to the formatted max if that is longer.
        int len = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        if (format != null) {
            len = Math.max(len, String.format(format, maxValue).length());
        }
        // Adds one for a minus sign: -5..12 gives 2 + 1 = 3.
        return minValue < 0 ? len + 1 : len;
    }
}
