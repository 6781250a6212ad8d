package com.android.custom.widget.wheel;

/**
 * Wheel adapter with a fixed set of interval values.
 */
public class IntervalAdapter extends NumericWheelAdapter {
	private int minValue;
	private int maxValue;
	// Format
	private String format;
	private String values = null;
	private double minValue1;
	private double maxValue1;
	
	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public IntervalAdapter(int minValue, int maxValue) {
		// Item text and count come from the overrides below, not from these bounds.
		super(minValue, maxValue);
	}

	@Override
	public String getItem(int index) {
		// Indices 0 to 4 give 15, 30, 60, 90 and 120; any other index, negatives included, gives
		// "15".
		if (index == 0) {
			return "15";
		}else if (index == 1) {
			return "30";
		}else if (index == 2) {
			return "60";
		}else if (index == 3) {
			return "90";
		}else if (index == 4) {
			return "120";
		}else {
			return "15";
		}

	}

	public String getValues() {
		return values;
	}
	
	public void setValue(String values) {
		this.values = values;
	}

	public int getItemsCount() {
		return 5;
	}

	public int getMaximumLength() {
		return 5;
	}
}
