// Plain stand-in for the AMap map SDK (a renderer backed by its maker's servers): what a new marker gets.
package com.amap.api.maps.model;

public final class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;
	String title;
	String snippet;
	float anchorU = 0.5F;
	float anchorV = 1.0F;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}
}
