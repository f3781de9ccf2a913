// Plain stand-in for the AMap map SDK (a renderer backed by its maker's servers): makes marker icons.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
	public static final float HUE_AZURE = 210.0F;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, -1);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, hue);
	}
}
