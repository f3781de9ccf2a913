/*
 * Drives the two fence screens through Robolectric. SetElecFenceActivity sizes a fence around the
 * watch with a seek bar and buttons, and ElecFenceActivity takes the fence from finger strokes on
 * a canvas over the map. openSetFence and openDrawFence sign in and return only once the fence
 * alarm toggle shows as on. Results are then read from the AMap's polygons and markers. Saves are
 * checked by clearing MyApp.mRail and calling WsHelper.getElecFence, after which the assertions
 * expect MyApp.mRail to be filled again.
 */
package com.belradex.android.lhbabycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.belradex.android.lhbabycare.ui.ElecFenceActivity;
import com.belradex.android.lhbabycare.ui.SetElecFenceActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FenceTest extends WatchTestBase {

	@Test
	public void setFenceShowsStoredFenceChangesRadiusSavesRelocatesAndTogglesAlarm() {
		SetElecFenceActivity a = openSetFence();
		AMap map = map(a);
		SeekBar seek = a.findViewById(R.id.seekbar_radius);
		Spinner type = a.findViewById(R.id.spinner_fence_type);
		// The stored fence opens at progress 50, which the screen shows as 100 + 50 × 9 = 550
		// metres and draws 0.001 + 50 × 0.00009 = 0.0055 degrees from the marker.
		assertEquals(50, seek.getProgress());
		assertEquals(1, type.getSelectedItemPosition());
		assertEquals("围栏半径： 550 米", ((TextView) a.findViewById(R.id.tv_radius)).getText().toString());
		assertEquals(0.0055, drawnRadius(map), 1e-6);

		// btn_add moves the progress by 5, from 50 to 55, and the drawn radius to 0.001 + 55 ×
		// 0.00009 = 0.00595; btn_sub undoes both.
		a.findViewById(R.id.btn_add).performClick();
		assertEquals(55, seek.getProgress());
		assertEquals(0.00595, drawnRadius(map), 1e-6);
		a.findViewById(R.id.btn_sub).performClick();
		assertEquals(50, seek.getProgress());
		assertEquals(0.0055, drawnRadius(map), 1e-6);
		// A drag to three quarters of the width lands somewhere between 50 and 100, so the
		// progress is read back and checked against the same linear rule.
		seekTo(seek, seek.getWidth() * 3 / 4);
		int p = seek.getProgress();
		assertTrue(p > 50 && p < 100);
		assertEquals(0.001 + p * 0.00009, drawnRadius(map), 1e-6);

		type.setSelection(3);
		// The ring is captured before saving so it can be compared with what the service returns.
		List<LatLng> ring = map.getPolygons().get(0).getPoints();
		a.findViewById(R.id.btn_save).performClick();
		waitUntil(() -> "???".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing MyApp.mRail makes sure the values below come from this WsHelper.getElecFence
		// call and not from what the screen left there.
		MyApp.mRail = null;
		WsHelper.getElecFence();
		// The saved name is the progress as text, the type is the spinner position, and
		// getLoandlastr holds every ring point but the last, in str's format.
		assertEquals(String.valueOf(p), MyApp.mRail.getEfname());
		assertEquals("3", MyApp.mRail.getEptype());
		assertEquals(str(ring.subList(0, ring.size() - 1)), MyApp.mRail.getLoandlastr());

		// Relocating drops the fence at once, and the marker comes back without one, so a save
		// right after is refused.
		a.findViewById(R.id.btn_relocation).performClick();
		assertTrue(map.getPolygons().isEmpty());
		waitUntil(() -> map.getMapScreenMarkers().size() == 1);
		assertTrue(map.getPolygons().isEmpty());
		a.findViewById(R.id.btn_save).performClick();
		assertEquals(a.getString(R.string.not_draw_fence), ShadowToast.getTextOfLatestToast());

		toggleAlarmOff(a);
	}

	@Test
	public void setFenceRadiusStaysBetweenMinimumAndMaximum() {
		// Both the drag and the following button press must stop at the limits: 100 gives "1000"
		// metres and 0.01 degrees, 0 gives " 100" metres and 0.001 degrees, three-digit values
		// being padded with a space.
		SetElecFenceActivity a = openSetFence();
		AMap map = map(a);
		SeekBar seek = a.findViewById(R.id.seekbar_radius);
		TextView radius = a.findViewById(R.id.tv_radius);
		seekTo(seek, seek.getWidth() + 50);
		a.findViewById(R.id.btn_add).performClick();
		assertEquals(100, seek.getProgress());
		assertEquals("围栏半径：1000 米", radius.getText().toString());
		assertEquals(0.01, drawnRadius(map), 1e-6);
		seekTo(seek, -50);
		a.findViewById(R.id.btn_sub).performClick();
		assertEquals(0, seek.getProgress());
		assertEquals("围栏半径： 100 米", radius.getText().toString());
		assertEquals(0.001, drawnRadius(map), 1e-6);
	}

	@Test
	public void drawnFenceIsSavedOnceTypeAndAreaAreThere() {
		ElecFenceActivity a = openDrawFence();
		AMap map = map(a);
		View canvas = a.findViewById(R.id.v_canvas);
		Spinner type = a.findViewById(R.id.spinner_fence_type);
		// the screen opens on the watch's last position, fetched on the way
		waitUntil(() -> map.getMapScreenMarkers().size() == 1);
		LatLng watch = new LatLng(MyApp.mDeviceLocation.getGLa(), MyApp.mDeviceLocation.getGLo());
		assertEquals(watch, map.getMapScreenMarkers().get(0).getPosition());
		assertEquals(watch, map.getCameraPosition().target);
		// with the stored fence around it: its radius and type
		assertEquals("围栏半径： 550 米", ((TextView) a.findViewById(R.id.tv_radius)).getText().toString());
		assertEquals(0.0055, drawnRadius(map), 1e-6);
		assertEquals(1, type.getSelectedItemPosition());
		// Save checks the type first: position 0 is refused with select_elefence_type, and with
		// position 2 the shown stored fence does not count as drawn.
		type.setSelection(0);
		a.findViewById(R.id.btn_save).performClick();
		assertEquals(a.getString(R.string.select_elefence_type), ShadowToast.getTextOfLatestToast());
		type.setSelection(2);
		a.findViewById(R.id.btn_save).performClick();
		assertEquals(a.getString(R.string.not_draw_fence), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btn_relocation).performClick();
		// Relocation puts the drawing canvas over the map; ending a stroke hides it again.
		assertEquals(View.VISIBLE, canvas.getVisibility());
		// a square drawn around the watch's marker, in the middle of the map
		View mapView = a.findViewById(R.id.map);
		int x = mapView.getWidth() / 2;
		int y = mapView.getHeight() / 2;
		// The corner is projected before the stroke so it can be compared exactly with the
		// polygon's first vertex, which ties screen points to the map's own projection.
		LatLng corner = map.getProjection().fromScreenLocation(new Point(x - 100, y - 100));
		stroke(canvas, x - 100, y - 100, x + 100, y - 100, x + 100, y + 100, x - 100, y + 100);
		assertEquals(View.INVISIBLE, canvas.getVisibility());
		List<LatLng> area = map.getPolygons().get(0).getPoints();
		// The UP event repeats the last of the four corners, yet the polygon keeps exactly four
		// vertices.
		assertEquals(4, area.size());
		assertEquals(corner, area.get(0));
		// north-west and south-east corners within 0.01 degrees of the watch
		assertTrue(area.get(0).latitude > watch.latitude && area.get(0).longitude < watch.longitude);
		assertTrue(area.get(2).latitude < watch.latitude && area.get(2).longitude > watch.longitude);
		assertEquals(watch.latitude, area.get(0).latitude, 0.01);
		assertEquals(watch.longitude, area.get(2).longitude, 0.01);

		a.findViewById(R.id.btn_save).performClick();
		waitUntil(() -> "???".equals(ShadowToast.getTextOfLatestToast()));
		MyApp.mRail = null;
		WsHelper.getElecFence();
		assertEquals("2", MyApp.mRail.getEptype());
		assertEquals(str(area), MyApp.mRail.getLoandlastr());

		toggleAlarmOff(a);
	}

	@Test
	public void drawingRefusesAStrokeItsClosingEdgeCutsAndKeepsOnlyTheLoopOfACrossingStroke() {
		ElecFenceActivity a = openDrawFence();
		AMap map = map(a);
		View canvas = a.findViewById(R.id.v_canvas);
		// A copy of the polygons shown before, so the refused stroke can be shown to leave the map
		// unchanged.
		List<Polygon> stored = new ArrayList<>(map.getPolygons());
		a.findViewById(R.id.btn_relocation).performClick();
		// The closing edge from (300,100) back to (100,100) crosses the zigzag, for example the
		// edge (150,300)-(200,50) at x 190, so the area is refused with a toast.
		stroke(canvas, 100, 100, 150, 300, 200, 50, 250, 300, 300, 100);
		assertEquals("区域无效，请重新设置", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, map.getPolygons());
		((Spinner) a.findViewById(R.id.spinner_fence_type)).setSelection(1);
		a.findViewById(R.id.btn_save).performClick();
		assertEquals(a.getString(R.string.not_draw_fence), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btn_relocation).performClick();
		LatLng loopStart = map.getProjection().fromScreenLocation(new Point(100, 100));
		// the last edge crosses the second one at (200,100): the tail before (100,100) is dropped
		stroke(canvas, 50, 50, 100, 100, 300, 100, 300, 300, 200, 300, 200, 50);
		List<LatLng> area = map.getPolygons().get(0).getPoints();
		// The five kept points are (100,100), (300,100), (300,300), (200,300) and (200,50): the
		// stroke from the start of the crossed edge to its end.
		assertEquals(5, area.size());
		assertEquals(loopStart, area.get(0));
		assertEquals(View.INVISIBLE, canvas.getVisibility());
	}

	private SetElecFenceActivity openSetFence() {
		signIn(); // nothing cached: the fence is shown before the watch's place comes
		// The last-location call is held until the stored fence's progress of 50 is seen, then
		// released.
		CountDownLatch located = held("GetLoactionLastNyTsn");
		SetElecFenceActivity a = Robolectric.buildActivity(SetElecFenceActivity.class).setup().get();
		SeekBar seek = a.findViewById(R.id.seekbar_radius);
		waitUntil(() -> seek.getProgress() == 50);
		located.countDown();
		ToggleButton alarm = a.findViewById(R.id.tgl_elec_fence);
		waitUntil(alarm::isChecked);
		return a;
	}

	private static ElecFenceActivity openDrawFence() {
		signIn();
		ElecFenceActivity a = Robolectric.buildActivity(ElecFenceActivity.class).setup().get();
		ToggleButton alarm = a.findViewById(R.id.tgl_elec_fence);
		waitUntil(alarm::isChecked);
		return a;
	}

	/**
	 * Checks the service side too: after the update toast, WsHelper.getElecFenceStatus must read
	 * "0".
	 */
	private static void toggleAlarmOff(Activity a) {
		ToggleButton alarm = a.findViewById(R.id.tgl_elec_fence);
		alarm.performClick();
		waitUntil(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, alarm.isChecked());
		assertEquals("0", WsHelper.getElecFenceStatus());
	}

	private static AMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.map)).getMap();
	}

	/** The drawn hexagon's first vertex lies east of the watch by the radius. */
	private static double drawnRadius(AMap map) {
		// Exactly one polygon must be present, and the marker taken is the first screen marker.
		assertEquals(1, map.getPolygons().size());
		return map.getPolygons().get(0).getPoints().get(0).longitude
				- map.getMapScreenMarkers().get(0).getPosition().longitude;
	}

	/**
	 * Appends "lat,lng;" for each point in order, giving the format compared with getLoandlastr;
	 * an empty list gives an empty string.
	 */
	private static String str(List<LatLng> points) {
		StringBuilder sb = new StringBuilder();
		for (LatLng l : points) {
			sb.append(l.latitude).append(",").append(l.longitude).append(";");
		}
		return sb.toString();
	}

	/**
	 * Drags horizontally from the bar's centre to x at mid height; an x past either end pins the
	 * thumb at that limit.
	 */
	private static void seekTo(SeekBar seek, int x) {
		int y = seek.getHeight() / 2;
		stroke(seek, seek.getWidth() / 2, y, x, y);
	}

	/**
	 * Takes x,y pairs: ACTION_DOWN at the first, ACTION_MOVE at each later pair, and ACTION_UP at
	 * the last again, so one pair is a tap; the array needs an even length.
	 */
	private static void stroke(View v, int... xy) {
		touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	private static void touch(View v, int action, int x, int y) {
		// Times and meta state are 0; recycle returns the event to the pool once dispatched.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
