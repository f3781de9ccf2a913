// Plain stand-in for the AMap map SDK (a renderer backed by its maker's servers): a marker icon, kept as
// the drawable resource or the default marker's hue it was made from (nothing is drawn).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	/** The drawable resource id, or 0 for a default marker. */
	final int resourceId;
	/** The default marker's hue in degrees, or -1 for a resource icon. */
	final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}

	@Override
	public String toString() {
		return resourceId != 0 ? "resource 0x" + Integer.toHexString(resourceId) : "default marker, hue " + hue;
	}
}
