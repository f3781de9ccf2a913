// Plain stand-in for the AMap map SDK (a renderer backed by its maker's servers): the map's controls and
// gestures switches, only kept (the stand-in draws no controls and takes no map gestures).
package com.amap.api.maps;

public final class UiSettings {
	private boolean scaleControlsEnabled = false;
	private boolean zoomControlsEnabled = true;
	private boolean zoomGesturesEnabled = true;
	private boolean scrollGesturesEnabled = true;
	private boolean rotateGesturesEnabled = true;
	private boolean tiltGesturesEnabled = true;

	UiSettings() {
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
		scrollGesturesEnabled = enabled;
		rotateGesturesEnabled = enabled;
		tiltGesturesEnabled = enabled;
	}

	@Override
	public String toString() {
		return "scale=" + scaleControlsEnabled + " zoomControls=" + zoomControlsEnabled + " zoom="
				+ zoomGesturesEnabled + " scroll=" + scrollGesturesEnabled + " rotate="
				+ rotateGesturesEnabled + " tilt=" + tiltGesturesEnabled;
	}
}
