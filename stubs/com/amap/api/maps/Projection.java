// Plain stand-in for the AMap map SDK (a renderer backed by its maker's servers): screen points and
// LatLngs of the current camera, Web Mercator with 256-pixel tiles, the MapView as the screen. Tilt and
// bearing are not applied (the stand-in has no perspective view).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
	private static final double TILE_SIZE = 256;
	/** Web Mercator's latitude limit. */
	private static final double MAX_LATITUDE = 85.0511287798;

	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public LatLng fromScreenLocation(Point point) {
		double world = worldSize();
		double wx = worldX(camera.target.longitude, world) + point.x - width / 2.0;
		double wy = worldY(camera.target.latitude, world) + point.y - height / 2.0;
		double lng = wx / world * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
		return new LatLng(lat, lng);
	}

	/** Used by MapView to place info windows and find tapped markers. */
	Point toScreenLocation(LatLng latLng) {
		double world = worldSize();
		double x = worldX(latLng.longitude, world) - worldX(camera.target.longitude, world) + width / 2.0;
		double y = worldY(latLng.latitude, world) - worldY(camera.target.latitude, world) + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	private double worldSize() {
		return TILE_SIZE * Math.pow(2, camera.zoom);
	}

	private static double worldX(double longitude, double world) {
		return (longitude + 180.0) / 360.0 * world;
	}

	private static double worldY(double latitude, double world) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}
}
