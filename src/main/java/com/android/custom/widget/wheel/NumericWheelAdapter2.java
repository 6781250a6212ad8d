package com.android.custom.widget.wheel;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter2 implements WheelAdapter {
	
	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;

	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;
	public static final int ITEM_VALUE_INTERVAL = 50;
	
	private int minValue;
	private int maxValue;
	
	// Format
	private String format;
						

	private double minValue1;
	private double maxValue1;
	private String values = null;
	private String[] data= new String[215];
	
	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter2(int minValue , int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
		
	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param format the format string
	 */
	public NumericWheelAdapter2(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Steps of 50, matching ITEM_VALUE_INTERVAL: with minValue 2, index 0 shows 100 and
			// index 3 shows 250.
			final int value = (minValue + index) * ITEM_VALUE_INTERVAL;
			// Format receives the scaled int; a null format gives plain decimal.
			values = format != null ? String.format(format, value) : Integer.toString(value);
			// Holds the last item built, not the selected one.
			this.setValue(values);	
			return values;
		}
		return null;
	}
	public String  getValues() {
		return values;
	}
	
	public void setValue(String values) {
		this.values = values;
	}
		
	public int getItemsCount() {
		// Inclusive range: min 2, max 5 gives 4 items; reversed bounds give zero or less.
		return maxValue - minValue + 1;
	}
	
	public int getMaximumLength() {
		// Items show value * 50, so the longest text is that of the largest bound times 50.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue)) * ITEM_VALUE_INTERVAL;
		int maxLen = Integer.toString(max).length();
		maxLen = minValue < 0 ? maxLen + 1 : maxLen;
		return maxLen;
	}
}
