// Plain stand-in for the AMap map SDK (a renderer backed by its maker's servers): the map model of one
// MapView. It keeps the camera, map type, markers, polygons, listeners and info-window adapter; camera
// changes apply at once. It draws no map.
package com.amap.api.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 20;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polygon> polygons = new ArrayList<Polygon>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.9, 116.4), 10, 0, 0);
	private int mapType = MAP_TYPE_NORMAL;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, mapView.getWidth(), mapView.getHeight());
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition next = update.apply(camera);
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
		camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
		// A shown info window follows its marker on the screen.
		mapView.requestLayout();
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update, 250, callback);
	}

	/**
	 * The camera moves at once; the callback hears onFinish afterwards on the main thread, as it would
	 * when an animation ends.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
		// durationMs is ignored and the camera jumps at once; AMap itself animates the move over
		// that many milliseconds.
		moveCamera(update);
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			});
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		polygons.add(polygon);
		return polygon;
	}

	/** Removes every marker (and its info window) and every polygon. */
	public void clear() {
		if (infoWindowMarker != null) {
			hideInfoWindow(infoWindowMarker);
		}
		markers.clear();
		polygons.clear();
	}

	/** Read back by tests: the markers on the map, oldest first. */
	public List<Marker> getMapScreenMarkers() {
		// Gives every marker added since the last clear, whether on screen or not; AMap's own
		// method gives only the markers inside the visible map area.
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/** Read back by tests: the polygons on the map, oldest first. */
	public List<Polygon> getPolygons() {
		return Collections.unmodifiableList(new ArrayList<Polygon>(polygons));
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * Marker.showInfoWindow: one window at a time, the adapter's getInfoWindow view, else its
	 * getInfoContents view in a plain frame, else a plain text of the marker's title and snippet (no
	 * window for a marker without a title).
	 */
	public void showInfoWindow(final Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null) {
				View contents = infoWindowAdapter.getInfoContents(marker);
				if (contents != null) {
					android.widget.FrameLayout frame = new android.widget.FrameLayout(mapView.getContext());
					frame.setBackgroundColor(Color.WHITE);
					frame.setPadding(12, 12, 12, 12);
					frame.addView(contents);
					view = frame;
				}
			}
		}
		if (view == null && marker.getTitle() != null) {
			TextView text = new TextView(mapView.getContext());
			text.setBackgroundColor(Color.WHITE);
			text.setTextColor(Color.BLACK);
			text.setPadding(12, 12, 12, 12);
			text.setText(marker.getSnippet() == null ? marker.getTitle()
					: marker.getTitle() + "\n" + marker.getSnippet());
			view = text;
		}
		if (infoWindowMarker != null) {
			mapView.removeInfoWindow();
			infoWindowMarker = null;
		}
		if (view == null) {
			return;
		}
		if (!view.hasOnClickListeners()) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onInfoWindowClickListener != null) {
						onInfoWindowClickListener.onInfoWindowClick(marker);
					}
				}
			});
		}
		infoWindowMarker = marker;
		mapView.showInfoWindow(view);
	}

	/** Marker.hideInfoWindow. */
	public void hideInfoWindow(Marker marker) {
		if (marker == infoWindowMarker) {
			infoWindowMarker = null;
			mapView.removeInfoWindow();
		}
	}

	/** Marker.isInfoWindowShown. */
	public boolean isInfoWindowShown(Marker marker) {
		return marker == infoWindowMarker;
	}

	/** Where the shown info window's marker is on the MapView, or null. */
	Point infoWindowAnchor() {
		if (infoWindowMarker == null || infoWindowMarker.getPosition() == null) {
			return null;
		}
		return getProjection().toScreenLocation(infoWindowMarker.getPosition());
	}

	/**
	 * A tap on the MapView at (x, y): the newest marker within radius pixels hears the marker-click
	 * listener. Without a listener, or on its false return, the default handling shows the marker's
	 * info window.
	 */
	void onTap(float x, float y, float radius) {
		Projection projection = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (marker.getPosition() == null) {
				continue;
			}
			Point p = projection.toScreenLocation(marker.getPosition());
			if (Math.hypot(p.x - x, p.y - y) <= radius) {
				if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
					showInfoWindow(marker);
				}
				return;
			}
		}
	}
}
