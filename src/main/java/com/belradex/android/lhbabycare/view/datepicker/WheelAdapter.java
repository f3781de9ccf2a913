/*
 * Supplies a wheel's items as strings by index, their count and the maximum item length.
 */
package com.belradex.android.lhbabycare.view.datepicker;

public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
