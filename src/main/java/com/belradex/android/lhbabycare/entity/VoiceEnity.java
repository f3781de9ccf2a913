/*
 * Read-only holder for one voice message's file address; toString renders it as JSON.
 */
package com.belradex.android.lhbabycare.entity;

import com.belradex.android.lhbabycare.utils.JSONHelper;

/**
 *	手表发来的语音消息
 */
public class VoiceEnity {
	private String Url;// 语音文件地址
	
	public String getUrl() {
		return Url;
	}
	
	@Override
	public String toString() {
		return JSONHelper.toJSON(this);
	}
}
