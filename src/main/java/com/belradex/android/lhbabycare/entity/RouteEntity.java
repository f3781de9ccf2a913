/*
 * Read-only holder for one trip record: start and end time, elapsed time, the two locations and a
 * coordinate string. It has no setters, and toString returns its JSON form through JSONHelper.
 */
package com.belradex.android.lhbabycare.entity;

import com.belradex.android.lhbabycare.utils.JSONHelper;

/**
 *	行程记录
 */
public class RouteEntity {
	private String StartTime;// 开始时间
	private String EndTime;// 结束时间
	private String ElapsedTime;// 用时
	private String Location;// 起点:终点
	private String Coordinates;// 坐标 "#时间:经度,纬度;..."
	
	public String getStartTime() {
		return StartTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public String getElapsedTime() {
		return ElapsedTime;
	}
	public String getLocation() {
		return Location;
	}
	public String getCoordinates() {
		return Coordinates;
	}
	
	@Override
	public String toString() {
		return JSONHelper.toJSON(this);
	}
}
