/*
 * Inflates wheel_main, fills five WheelViews with NumericWheelAdapters, and places each on the
 * current calendar value, mapping years 2000 to 2100 to indexes by subtracting START_YEAR. One
 * changing listener on the year and month wheels rebuilds the day wheel through updateDays, and
 * getTime reads the five current indexes back into a string.
 */
package com.belradex.android.lhbabycare.view.datepicker;

import android.app.Activity;
import android.view.View;

import com.belradex.android.lhbabycare.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 时间选择: year, month and day wheels, with hour and minute wheels when hasTime, set to now. The
 * day wheel follows the chosen month and leap years.
 */
public class WheelMain {

	private static final int START_YEAR = 2000;
	private static final int END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;

	public WheelMain(Activity activity, boolean hasTime) {
		view = activity.getLayoutInflater().inflate(R.layout.wheel_main, null);
		wv_year = (WheelView) view.findViewById(R.id.wheel_main_year);
		wv_month = (WheelView) view.findViewById(R.id.wheel_main_month);
		wv_day = (WheelView) view.findViewById(R.id.wheel_main_day);
		wv_hours = (WheelView) view.findViewById(R.id.wheel_main_hour);
		wv_mins = (WheelView) view.findViewById(R.id.wheel_main_min);

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);// 0-11
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, "%d"));
		wv_year.setLabel(activity.getString(R.string.wheel_main_year));
		// Year Y becomes item Y - 2000; the year wheel is not cyclic, so setCurrentItem clamps a
		// year outside 2000 to 2100 to the nearest end.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel(activity.getString(R.string.wheel_main_month));
		// Calendar.MONTH is 0-based, which matches the index of month+1 in a wheel that starts at
		// 1.
		wv_month.setCurrentItem(month);

		wv_day.setCyclic(true);
		wv_day.setLabel(activity.getString(R.string.wheel_main_day));
		// Sized for the current month, e.g. 29 items for February in a leap year.
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOfMonth(year, month + 1)));
		// Day d sits at index d - 1.
		wv_day.setCurrentItem(day - 1);

		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setLabel(activity.getString(R.string.wheel_main_hour));
		wv_hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

		wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
		wv_mins.setCyclic(true);
		wv_mins.setLabel(activity.getString(R.string.wheel_main_min));
		wv_mins.setCurrentItem(calendar.get(Calendar.MINUTE));

		// 年或月变了, 日的范围跟着变 (2月 28/29 天, 小月 30 天)
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// The listeners are added after the initial setCurrentItem calls, so building the wheels
		// does not trigger updateDays.
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);

		if (!hasTime) {
			// The hidden wheels keep now's hour and minute for getTime.
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	private void updateDays() {
		int days = daysOfMonth(START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1);
		// Keeps the chosen day unless the new month is shorter: index 30 (day 31) moving to a
		// 30-day month becomes index 29 (day 30).
		int day = Math.min(wv_day.getCurrentItem(), days - 1);
		wv_day.setAdapter(new NumericWheelAdapter(1, days));
		wv_day.setCurrentItem(day);
	}

	/**
	 * @param month 1-12
	 */
	private static int daysOfMonth(int year, int month) {
		switch (month) {
		case 2:
			// Gregorian rule: 2100 is not a leap year because it is divisible by 100, while 2000
			// is because it is divisible by 400.
			boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
			return leap ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	public View getView() {
		return view;
	}

	/**
	 * @return the chosen time as "yyyy-MM-dd HH:mm"
	 */
	public String getTime() {
		// The year index is offset by START_YEAR and the month and day indexes by 1, while the
		// hour and minute indexes are used as they stand, since those wheels start at 0.
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
				START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1,
				wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}
}
