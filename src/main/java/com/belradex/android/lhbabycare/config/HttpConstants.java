package com.belradex.android.lhbabycare.config;

/**
 * HTTP 请求参数配置
 * 
 * 
 */
public class HttpConstants {

	/**
	 * cache control
	 */
	public static final String CACHE_CONTROL = "cache-control";

	/**
	 * http expires
	 */
	public static final String EXPIRES = "expires";

}
