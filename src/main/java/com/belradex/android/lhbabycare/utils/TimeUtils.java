/*
 * Formats millisecond times with two shared SimpleDateFormat patterns, full date-time and date
 * only, both in the China locale.
 */
package com.belradex.android.lhbabycare.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {

	public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public static final SimpleDateFormat DATE_FORMAT_DATE1 = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);

	private TimeUtils() {
	}

	/**
	 * 毫秒时间按格式转为字符串
	 */
	public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
		// SimpleDateFormat keeps internal state while it formats, so calls on one shared instance
		// are serialized by locking on that instance.
		synchronized (dateFormat) {
			return dateFormat.format(new Date(timeInMillis));
		}
	}

	/**
	 * 当前时间（毫秒）
	 */
	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTimeInString() {
		return getTime(getCurrentTimeInLong(), DEFAULT_DATE_FORMAT);
	}

	/**
	 * 当前时间，按给定格式
	 */
	public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
		return getTime(getCurrentTimeInLong(), dateFormat);
	}
}
