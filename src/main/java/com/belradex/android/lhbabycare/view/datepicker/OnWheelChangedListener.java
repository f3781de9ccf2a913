/*
 * Callback for a WheelView value change, given the old and new values.
 */
package com.belradex.android.lhbabycare.view.datepicker;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
