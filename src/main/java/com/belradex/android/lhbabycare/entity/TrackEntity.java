/*
 * Read-only holder for one track point's time, address, positioning mode and coordinate string,
 * with no setters and a JSON toString through JSONHelper.
 */
package com.belradex.android.lhbabycare.entity;

import com.belradex.android.lhbabycare.utils.JSONHelper;

/**
 *	轨迹点
 */
public class TrackEntity {
	private String StartTime;// 时间
	private String Location;// 地址
	private String Mileage;// 定位方式
	private String Coordinates;// 坐标 "经度,纬度"
	
	public String getStartTime() {
		return StartTime;
	}
	public String getLocation() {
		return Location;
	}
	public String getMileage() {
		return Mileage;
	}
	public String getCoordinates() {
		return Coordinates;
	}
	
	@Override
	public String toString() {
		return JSONHelper.toJSON(this);
	}
}
