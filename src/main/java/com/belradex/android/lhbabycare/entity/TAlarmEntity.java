/*
 * Holder for one alarm record. Its Date field is what AlarmEntityAdapter checks: an entry with
 * Date set is drawn as a header row, and its time and text are hidden.
 */
package com.belradex.android.lhbabycare.entity;

import com.belradex.android.lhbabycare.utils.JSONHelper;

/**
 *	报警信息
 */
public class TAlarmEntity {
	private String ID;// 报警ID
	private String AlarmStr;// 报警内容
	private String GpsTime;// 报警时间 yyyy-MM-dd HH:mm:ss
	private String Date;// 列表中的日期标题（非服务器数据）
	
	public String getID() {
		return ID;
	}
	public String getAlarmStr() {
		return AlarmStr;
	}
	public void setAlarmStr(String alarmStr) {
		AlarmStr = alarmStr;
	}
	public String getGpsTime() {
		return GpsTime;
	}
	public void setGpsTime(String gpsTime) {
		GpsTime = gpsTime;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	
	@Override
	public String toString() {
		return JSONHelper.toJSON(this);
	}
}
