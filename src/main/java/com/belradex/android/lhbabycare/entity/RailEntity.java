/*
 * Plain data holder for an electronic fence, with getters and setters for its name, type and
 * vertex string; toString returns its fields as JSON through JSONHelper.
 */
package com.belradex.android.lhbabycare.entity;

import com.belradex.android.lhbabycare.utils.JSONHelper;

/**
 *	电子围栏
 */
public class RailEntity {
	private String Efname;// 围栏名称（半径刻度）
	private String Eptype;// 围栏类型
	private String Loandlastr;// 顶点 "纬度,经度;..."
	
	public String getEfname() {
		return Efname;
	}
	public void setEfname(String efname) {
		Efname = efname;
	}
	public String getEptype() {
		return Eptype;
	}
	public void setEptype(String eptype) {
		Eptype = eptype;
	}
	public String getLoandlastr() {
		return Loandlastr;
	}
	public void setLoandlastr(String loandlastr) {
		Loandlastr = loandlastr;
	}
	
	@Override
	public String toString() {
		return JSONHelper.toJSON(this);
	}
}
