/*
 * Sends JSON POST requests to a web service whose address is the base URL followed by the method
 * name, and reads the reply body into one string. Login posts the credentials with a new client
 * and keeps that client's cookie store in the static field. getJsonString attaches that same store
 * to its requests, so session-bound calls depend on Login having run first, while
 * getJsonStringNoCookie sends without it. Every call builds its own DefaultHttpClient and shuts it
 * down when done. getJsonString and getJsonStringNoCookie report timeouts as the marker strings
 * "ConnectTimeout" or "SocketTimeout" rather than throwing, and WsUtils checks for these.
 */
package com.belradex.android.lhbabycare.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;
import com.belradex.android.lhbabycare.config.WsContants;

public class HttpHelper {
	
	/**
	 * Written by Login and read by getJsonString, so every cookie-carrying request shares one
	 * session; it stays null until Login runs and is replaced on each login.
	 */
	public static CookieStore cookieStore;
	/**
	 * post方式请求服务器(json格式)，携带登录时保存的cookie
	 * 
	 * @param LoginUrl
	 *            地址
	 * @param ServiceMethod
	 *            方法名
	 * @param params
	 *            参数
	 * @return 原始响应内容，超时返回 "ConnectTimeout" 或 "SocketTimeout"，其他错误返回 null
	 */
	public static String getJsonString(String LoginUrl,String ServiceMethod,Map<?, ?> params) {
		String result = null;
		HttpPost request = GetHttpPost(LoginUrl,ServiceMethod);
		BufferedReader bin = null;
		DefaultHttpClient client = new DefaultHttpClient();  
		try {
			// The map's entries become the JSON body, which is sent as UTF-8 text.
			JSONObject p = new JSONObject(params);
			// 设置请求参数项
			if (p != null) {
				String content = p.toString();
				HttpEntity reqEntity = new StringEntity(content, "utf-8");
				request.setEntity(reqEntity);
			}

			// 发送请求并获取返回数据
			client.setCookieStore(cookieStore);
			// Allows 10 s to connect and 60 s between reads, longer than the 5 s and 10 s used by
			// the other two methods.
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); // 连接超时时间
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 60000); // 通信超时时间
			HttpResponse response = client.execute(request);

			// Lines are joined with their line breaks dropped, so a body of "a\nb" comes back as
			// "ab".
			bin = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			String str = bin.readLine();

			while (str != null) {
				builder.append(str);
				str = bin.readLine();
			}
			result = builder.toString();
		} catch (ConnectTimeoutException cte) {
			// The marker lets callers tell a timeout apart from other failures, which leave the
			// result null.
			result = "ConnectTimeout";
		} catch (SocketTimeoutException ste) {
			result = "SocketTimeout";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bin != null) {
				try {
					bin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// This runs on success and failure alike, so no connection from this per-call client
			// outlives the call.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * post方式请求服务器(json格式)，不携带cookie
	 * 
	 * @param NonLoginUrl
	 *            地址
	 * @param ServiceMethod
	 *            方法名
	 * @param params
	 *            参数
	 * @return 响应中 "d" 字段的内容，解析失败时返回原始响应；超时返回 "ConnectTimeout" 或 "SocketTimeout"，其他错误返回 null
	 */
	public static String getJsonStringNoCookie(String NonLoginUrl,String ServiceMethod,Map<?, ?> params) {
		String result = null;
		HttpPost request = GetHttpPost(NonLoginUrl,ServiceMethod);
		BufferedReader bin = null;
		DefaultHttpClient client = new DefaultHttpClient();  
		try {
			JSONObject p = new JSONObject(params);
			// 设置请求参数项
			if (p != null) {
				String content = p.toString();
				HttpEntity reqEntity = new StringEntity(content, "utf-8");
				request.setEntity(reqEntity);
			}

			// 发送请求并获取返回数据
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); // 连接超时时间
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000); // 通信超时时间
			HttpResponse response = client.execute(request);

			bin = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			String str = bin.readLine();

			while (str != null) {
				builder.append(str);
				str = bin.readLine();
			}
			JSONObject js;
			result = builder.toString();
			try {
				js = new JSONObject(result);
				// Unwraps the "d" member, so {"d":"[1,2]"} yields "[1,2]". If the body is not JSON
				// or has no "d", the raw body is returned instead.
				result = js.getString("d"); 
			} catch (JSONException e) {
				Log.e("WebServiceUtils", e.getMessage());
			}
		} catch (ConnectTimeoutException cte) {
			// ConnectTimeoutException is caught before IOException; without that order it would be
			// swallowed as a generic I/O error.
			result = "ConnectTimeout";
		} catch (SocketTimeoutException ste) {
			result = "SocketTimeout";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bin != null) {
				try {
					bin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * 登录，并保存cookie供后续请求使用
	 * @param LoginName
	 * @param PassWord
	 * @return 响应中 "d" 字段的内容，出错时返回 null
	 */
	public static String Login(String LoginName,String PassWord){
		String strResult = null;
		// The address is fixed to the service base plus the login method, whatever the caller
		// passes.
		String LoginUrl = WsContants.WS_URL + "/";
		HttpPost request = GetHttpPost(LoginUrl, WsContants.USER_LOGIN_STR);
		JSONObject json = new JSONObject();
		BufferedReader bin = null;
		DefaultHttpClient client = new DefaultHttpClient();  
		try {
			json.put("userName", LoginName);
			json.put("psw", PassWord);
			HttpEntity reqEntity = new StringEntity(json.toString(), "utf-8");
			request.setEntity(reqEntity);
			// 获取保存cook 
			cookieStore = client.getCookieStore();  
			// The store was captured before execute, so cookies the server sets on the login reply
			// land in the object that later getJsonString calls reuse.
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); // 连接超时时间
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000); // 通信超时时间

			// 获取返回数据
			HttpResponse response = client.execute(request);
			bin = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			String str = bin.readLine();

			while (str != null) {
				builder.append(str);
				str = bin.readLine();
			}
			JSONObject js = new JSONObject(builder.toString());
			// Login has no timeout branch, so a timeout falls into the IOException handler and the
			// method returns null, the same as any other failure.
			strResult = js.getString("d"); 

		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bin != null) {
				try {
					bin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			client.getConnectionManager().shutdown();
		}
		return strResult;
	}

	/**
	 * 创建json格式的POST请求
	 * @param NonLoginUrl
	 * @param ServiceMethod
	 * @return
	 */
	private static HttpPost GetHttpPost(String NonLoginUrl,String ServiceMethod){
		HttpPost request = new HttpPost(NonLoginUrl+ServiceMethod);
		request.addHeader("Content-Type", "application/json; charset=utf-8");
		return request;
	}
}
