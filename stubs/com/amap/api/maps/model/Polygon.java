// Plain stand-in for the AMap map SDK (a renderer backed by its maker's servers): a polygon on an AMap
// (kept, not drawn).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polygon {
	private final List<LatLng> points;
	private final int strokeColor;
	private final float strokeWidth;
	private final int fillColor;

	/** Made by AMap.addPolygon. */
	public Polygon(PolygonOptions options) {
		this.points = Collections.unmodifiableList(new ArrayList<LatLng>(options.points));
		this.strokeColor = options.strokeColor;
		this.strokeWidth = options.strokeWidth;
		this.fillColor = options.fillColor;
	}

	/** Read back by tests; the app only adds polygons. */
	public List<LatLng> getPoints() {
		return points;
	}

	@Override
	public String toString() {
		return "Polygon " + points + " stroke=#" + Integer.toHexString(strokeColor) + "/" + strokeWidth
				+ " fill=#" + Integer.toHexString(fillColor);
	}
}
