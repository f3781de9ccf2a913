/*
 * Returns the path, with a trailing slash, of an offlineMap folder inside a sulianxingkong folder
 * at the external storage root. Both folders are created when absent, and an empty string is
 * returned when external storage is not mounted.
 */
package com.belradex.android.lhbabycare.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OffLineMapUtils {

	/**
	 * 获取离线地图缓存目录，外部存储不可用时返回空串
	 * @param context
	 * @return
	 */
	public static String getSdCacheDir(Context context) {
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File fileDir = Environment.getExternalStorageDirectory();
			File cacheDir = new File(fileDir, "sulianxingkong");
			if (!cacheDir.exists()) {
				cacheDir.mkdir();
			}
			File mapDir = new File(cacheDir, "offlineMap");
			if (!mapDir.exists()) {
				mapDir.mkdir();
			}
			return mapDir.toString() + "/";
		}
		return "";
	}
}
