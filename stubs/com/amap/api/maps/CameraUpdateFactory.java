// Plain stand-in for the AMap map SDK (a renderer backed by its maker's servers): makes camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate(from -> position);
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate(from -> new CameraPosition(target, zoom, from.tilt, from.bearing));
	}

	public static CameraUpdate changeLatLng(final LatLng target) {
		return new CameraUpdate(from -> new CameraPosition(target, from.zoom, from.tilt, from.bearing));
	}

	public static CameraUpdate zoomIn() {
		return new CameraUpdate(from -> new CameraPosition(from.target, from.zoom + 1, from.tilt, from.bearing));
	}

	public static CameraUpdate zoomOut() {
		return new CameraUpdate(from -> new CameraPosition(from.target, from.zoom - 1, from.tilt, from.bearing));
	}
}
