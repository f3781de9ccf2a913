/*
 * Wraps one shared Gson instance for converting objects to JSON and back, turning every parse
 * failure into a null return so callers check for null instead of catching exceptions.
 */
package com.belradex.android.lhbabycare.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON与实体转换（Gson，实体字段名即服务器的键名）
 */
public class JSONHelper {

	private static final Gson GSON = new Gson();

	/**
	 * 对象转JSON字符串
	 */
	public static String toJSON(Object obj) {
		return GSON.toJson(obj);
	}

	/**
	 * JSON字符串转对象；不是该对象的JSON（超时标记、null、"null"等）时返回 null
	 */
	public static <T> T parseObject(String json, Class<T> clazz) {
		try {
			return GSON.fromJson(json, clazz);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * JSON数组转集合，如 parseCollection(json, ArrayList.class, TAlarmEntity.class)；
	 * 不是这样的JSON数组（超时标记、null、"null"等）时返回 null
	 */
	@SuppressWarnings("rawtypes")
	public static <T> List<T> parseCollection(String json,
			Class<? extends List> collectionClass, Class<T> elementClass) {
		try {
			// The parameterized type keeps the element class, so items come back as elementClass
			// objects rather than Gson's default maps.
			return GSON.fromJson(json,
					TypeToken.getParameterized(collectionClass, elementClass).getType());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
