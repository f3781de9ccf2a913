// Plain stand-in for the AMap map SDK (a renderer backed by its maker's servers): where the camera looks.
package com.amap.api.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	@Override
	public String toString() {
		return "target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing;
	}
}
