// Plain stand-in for the AMap map SDK (a renderer backed by its maker's servers): a marker on an AMap.
// Its info window is the view the map's InfoWindowAdapter gives, shown inside the MapView.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
	private final AMap map;
	private LatLng position;
	private BitmapDescriptor icon;
	private final String title;
	private final String snippet;

	/** Made by AMap.addMarker. */
	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.icon = options.icon != null ? options.icon : BitmapDescriptorFactory.defaultMarker(0);
		this.title = options.title;
		this.snippet = options.snippet;
	}

	/** Read back by tests; the app only sets it. */
	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		// A shown window follows its marker.
		if (isInfoWindowShown()) {
			map.showInfoWindow(this);
		}
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return map.isInfoWindowShown(this);
	}

	@Override
	public String toString() {
		return "Marker " + position + " " + icon + " title=" + title;
	}
}
