/*
 * Carries one device's location snapshot as plain fields with matching getters and setters, with
 * no validation or conversion, and a toString that delegates to JSONHelper.toJSON.
 */
package com.belradex.android.lhbabycare.entity;

import com.belradex.android.lhbabycare.utils.JSONHelper;

/**
 *	位置信息
 */
public class LocationEntity {
	/**
	 * Numeric fields default to 0 and string fields to null until set, so an unset Id reads as 0.
	 */
	private int Id;
	private String TName;
	private String Tsn;
	/**
	 * Times are kept as the strings supplied and never parsed, so their format is whatever the
	 * producer sent.
	 */
	private String GPSTime;
	private String LastOnline;
	private String Battery;
	/**
	 * An int rather than a boolean, stored as given; nothing here limits it to 0 or 1.
	 */
	private int IsOnline;
	private String Alarm;
	private String Status;
	/**
	 * GLo/GLa and Lo/La are independent pairs; setting one never changes the other.
	 */
	private double GLo;
	private double GLa;
	private double Lo;
	private double La;
	private String GeoInfo;
	/**
	 * The 0.0 defaults of Speed and Oil look the same as a reported zero.
	 */
	private double Speed;
	private double Oil;
	
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getTName() {
		return TName;
	}
	public void setTName(String tName) {
		TName = tName;
	}
	public String getTsn() {
		return Tsn;
	}
	public void setTsn(String tsn) {
		Tsn = tsn;
	}
	public String getGPSTime() {
		return GPSTime;
	}
	public void setGPSTime(String gPSTime) {
		GPSTime = gPSTime;
	}
	public String getLastOnline() {
		return LastOnline;
	}
	public void setLastOnline(String lastOnline) {
		LastOnline = lastOnline;
	}
	public String getBattery() {
		return Battery;
	}
	public void setBattery(String battery) {
		Battery = battery;
	}
	public int getIsOnline() {
		return IsOnline;
	}
	public void setIsOnline(int isOnline) {
		IsOnline = isOnline;
	}
	public String getAlarm() {
		return Alarm;
	}
	public void setAlarm(String alarm) {
		Alarm = alarm;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public double getGLo() {
		return GLo;
	}
	public void setGLo(double gLo) {
		GLo = gLo;
	}
	public double getGLa() {
		return GLa;
	}
	public void setGLa(double gLa) {
		GLa = gLa;
	}
	public double getLo() {
		return Lo;
	}
	public void setLo(double lo) {
		Lo = lo;
	}
	public double getLa() {
		return La;
	}
	public void setLa(double la) {
		La = la;
	}
	public String getGeoInfo() {
		return GeoInfo;
	}
	public void setGeoInfo(String geoInfo) {
		GeoInfo = geoInfo;
	}
	public double getSpeed() {
		return Speed;
	}
	public void setSpeed(double speed) {
		Speed = speed;
	}
	public double getOil() {
		return Oil;
	}
	public void setOil(double oil) {
		Oil = oil;
	}
	
	@Override
	public String toString() {
		return JSONHelper.toJSON(this);
	}
}
