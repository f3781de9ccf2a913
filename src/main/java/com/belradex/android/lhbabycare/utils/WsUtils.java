/*
 * Sends a cookie-carrying request to the configured service base URL through
 * HttpHelper.getJsonString and strips the reply down to its "d" member.
 */
package com.belradex.android.lhbabycare.utils;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.belradex.android.lhbabycare.config.WsContants;

public class WsUtils {
	
	/**
	 * This is a single static map, so entries any caller puts into it are shared by every other
	 * caller.
	 */
	public static HashMap<String,Object> REQUEST_PARAMS = new HashMap<String,Object>(5);
	
	/**
	 * 利用post方式请求服务器
	 * 
	 * @param ServiceMethod
	 *            方法名字
	 * @param params
	 *            请求参数
	 * @return
	 */
	public static String HttpGetString(String ServiceMethod,
			HashMap<String,Object> params) {
		
		String WebAdd = WsContants.WS_URL + "/";
		String strResult = HttpHelper.getJsonString(WebAdd,ServiceMethod, params);
		
		// The timeout markers and null pass through unchanged so callers can still tell them
		// apart; only a real reply body is parsed.
		if (!"ConnectTimeout".equals(strResult)
				&& !"SocketTimeout".equals(strResult) && (strResult != null)) {
			strResult = ParseJsonString(strResult);
		}
		return strResult;
	}

	/**
	 * 处理服务器返回的json数据
	 * 
	 * @param strResult
	 *            格式为：{"d":json}
	 * @return 只返回有用的数据主体部分
	 */
	private static String ParseJsonString(String strResult) {
		String tmpJson = null;
		JSONObject js;
		if (strResult != null) {
			try {
				js = new JSONObject(strResult);
				// A reply such as {"d":"ok"} yields "ok". Unlike getJsonStringNoCookie, a body
				// that fails to parse yields null here rather than the raw text.
				tmpJson = js.getString("d");
			} catch (JSONException e) {
				Log.e("WebServiceUtils", e.getMessage());
			}
		}
		return tmpJson;
	}

}
