package com.android.custom.widget.wheel;

/**
 * Wheel adapter over an array, showing each element's toString().
 */
public class LocaWheelAdapter<T> implements  WheelAdapter {

	// Data can be specfic
	private T[] items;
	// Format
	private String format;
	// Default length
	public static final int DEFAULT_LENGTH = -1;
	
	// maxlength 
	private int length;

	/**
	 * Constructor
	 * @param items the items
	 * @param max the max length of the items
	 */
	public LocaWheelAdapter(T[] items, int max) {
		
		this.items = items;
		this.length = max;
	}
	
	/**
	 * Constructor
	 * @param items the items
	 */
	public LocaWheelAdapter(T[] items) {
		this.items = items;
		// -1 asks the wheel for its default width.
		this.length = DEFAULT_LENGTH;
	}
	public String getItem(int index) {
		 // Out-of-range index gives null; a null element throws.
		 return index >= 0 && index < items.length ? items[index].toString() : null;

	}

	public int getItemsCount() {
		return items.length;
	}

	public int getMaximumLength() {
		return length;
	}

}
