// Plain stand-in for the AMap map SDK (a renderer backed by its maker's servers): a change of the camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
	interface Change {
		CameraPosition apply(CameraPosition from);
	}

	private final Change change;

	CameraUpdate(Change change) {
		this.change = change;
	}

	CameraPosition apply(CameraPosition from) {
		return change.apply(from);
	}
}
