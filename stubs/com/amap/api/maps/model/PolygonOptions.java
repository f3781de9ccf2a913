// Plain stand-in for the AMap map SDK (a renderer backed by its maker's servers): what a new polygon gets.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	int strokeColor = 0xFF000000;
	float strokeWidth = 10;
	int fillColor = 0xFF000000;

	public PolygonOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
}
