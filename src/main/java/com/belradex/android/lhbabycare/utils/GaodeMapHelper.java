/*
 * Parses a semicolon-separated list of "lat,lng" pairs into points and draws them on the given map
 * as one polygon with a red outline and a half-transparent pale yellow fill.
 */
package com.belradex.android.lhbabycare.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolygonOptions;

import java.util.ArrayList;

public class GaodeMapHelper {
	/**
	 * 绘制多边形区域，顶点格式为 "lat,lng;lat,lng;..."，至少需要三个顶点
	 * @param aMap
	 * @param verticesStr
	 */
	public static void drawPolyLine(AMap aMap,String verticesStr){
		if (!TextUtils.isEmpty(verticesStr)) {
			String[] aryStr = verticesStr.split(";");
			int tmpLen = aryStr.length;
			ArrayList<LatLng> llLng = new ArrayList<LatLng>();
			// Three pairs are the minimum for an area, so input such as "30.1,120.2;30.3,120.4"
			// draws nothing at all.
			if (tmpLen > 2) {
				for (int i = 0; i < tmpLen; i++) {
					// Each entry is split on its comma, with the first part as latitude and the
					// second as longitude.
					double lat = Double.valueOf(aryStr[i].split(",")[0]);
					double lng = Double.valueOf(aryStr[i].split(",")[1]);
					llLng.add(new LatLng(lat, lng));
				}
				
				PolygonOptions polygonOptions = new PolygonOptions();
				for(LatLng item: llLng){
					polygonOptions.add(item);
				}
				// 首尾闭合
				polygonOptions.add(llLng.get(0));
				aMap.addPolygon(polygonOptions.strokeColor(Color.RED).strokeWidth(3.0F).fillColor(Color.argb(127,255,255,204)) );
			}
		}
	}
}
