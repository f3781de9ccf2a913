/*
 * Supplies WheelView items by computing each one from the range when asked, so no list of items is
 * kept.
 */
package com.belradex.android.lhbabycare.view.datepicker;

import java.util.Locale;

/**
 * Wheel items for the whole numbers from minValue to maxValue, each written with a format
 * ("%02d" by default, so 5 shows as 05).
 */
public class NumericWheelAdapter implements WheelAdapter {

	public static final String DEFAULT_FORMAT = "%02d";

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, DEFAULT_FORMAT);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends are counted: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Locale.US keeps ASCII digits whatever the device locale; an index outside the range
			// gives null, which WheelView skips when drawing.
			return String.format(Locale.US, format, minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Both ends are measured, since either can be longer: with "%02d", min -10 and max 5 give
		// lengths 3 and 2.
		int maxLen = String.format(Locale.US, format, maxValue).length();
		int minLen = String.format(Locale.US, format, minValue).length();
		return Math.max(maxLen, minLen);
	}
}
