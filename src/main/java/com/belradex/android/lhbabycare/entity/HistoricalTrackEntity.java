package com.belradex.android.lhbabycare.entity;

import com.belradex.android.lhbabycare.utils.JSONHelper;

/**
 * Holds five string fields for one historical track record, each with a plain getter and setter
 * and no validation, so any of them may be null; toString hands the whole object to
 * JSONHelper.toJSON, so its text depends entirely on that helper.
 */
public class HistoricalTrackEntity {
	private String ID;
	private String MID;
	private String MDate;
	private String MLable;
	private String MRemark;
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public void setMID(String mID) {
		MID = mID;
	}
	public void setMDate(String mDate) {
		MDate = mDate;
	}
	public void setMLable(String mLable) {
		MLable = mLable;
	}
	public void setMRemark(String mRemark) {
		MRemark = mRemark;
	}
	public String getMID() {
		return MID;
	}
	public String getMDate() {
		return MDate;
	}
	public String getMLable() {
		return MLable;
	}
	public String getMRemark() {
		return MRemark;
	}
	@Override
	public String toString() {
		return JSONHelper.toJSON(this);
	}
}
