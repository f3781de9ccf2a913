/*
 * A plain data holder for one voice message, with every field except id held as a String code or
 * text.
 */
package com.belradex.android.lhbabycare.voice;

/**
 * 一条语音记录 (voice_record 表的一行)
 */
public class Vioce {
	private int id;
	// "0" 自己发出, "1" 对方发来
	private String vtype;
	// 时长, 单位秒
	private String timelong;
	// yyyy-MM-dd HH:mm:ss
	private String date;
	// 本地文件路径
	private String path;
	// "1" 显示时间条
	private String isVdate;
	// "1" 未读
	private String isNew;
	// "0" 发送中, "1" 成功, "-1" 失败
	private String status;

	/**
	 * Leaves every field unset, to be filled through the setters.
	 */
	public Vioce() {
	}

	/**
	 * Leaves id at 0, and isVdate, isNew and status null, until they are set.
	 */
	public Vioce(String vtype, String timelong, String date, String path) {
		this.vtype = vtype;
		this.timelong = timelong;
		this.date = date;
		this.path = path;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getVtype() {
		return vtype;
	}
	public void setVtype(String vtype) {
		this.vtype = vtype;
	}
	public String getTimelong() {
		return timelong;
	}
	public void setTimelong(String timelong) {
		this.timelong = timelong;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getIsVdate() {
		return isVdate;
	}
	public void setIsVdate(String isVdate) {
		this.isVdate = isVdate;
	}
	public String getIsNew() {
		return isNew;
	}
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
