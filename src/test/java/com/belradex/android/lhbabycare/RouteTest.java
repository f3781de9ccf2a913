/*
 * Tests the route list, record replay and day-track replay screens on the AMap map view. Every
 * activity opened through start is kept and torn down after the test. routes signs in, opens
 * RouteActivity and waits for its list. Rows are read through the adapter, so rows not laid out
 * can still be checked. play cancels the replay timer and drives the screen's handler with message
 * 1 until the hint shows the completed text. markers reads back the positions of the map's screen
 * markers, which the tests compare with expected coordinates in order.
 */
package com.belradex.android.lhbabycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belradex.android.lhbabycare.ui.RouteActivity;
import com.belradex.android.lhbabycare.ui.RouteReplayActivity;
import com.belradex.android.lhbabycare.ui.TrackReplayActivity;
import com.belradex.android.lhbabycare.view.MyActionBar;
import com.belradex.android.lhbabycare.view.datepicker.WheelView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class RouteTest extends WatchTestBase {
	/**
	 * Row times carry seconds, while the time-picker buttons show minutes only.
	 */
	private static final DateTimeFormatter SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** The -2d morning route of watch-data.json (lat, lng). */
	private static final List<LatLng> MORNING = Arrays.asList(new LatLng(39.9925, 116.3105),
			new LatLng(39.9941, 116.3144), new LatLng(39.9958, 116.3184), new LatLng(39.9974, 116.3223),
			new LatLng(39.9990, 116.3262));
	/**
	 * Controllers of every activity a test starts, in start order, so close can take each down.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void close() {
		for (ActivityController<?> c : started) {
			// Each screen goes through pause, stop and destroy rather than staying live into the
			// next test.
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	private ListView routes() {
		signIn();
		ListView list = start(RouteActivity.class, null).findViewById(R.id.listview);
		waitUntil(() -> list.getCount() > 0);
		return list;
	}

	/** Row i's start time, as its first line "elapsed\nstart / end" shows it. */
	private static String rowStart(ListView list, int i) {
		TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_duration);
		return t.getText().toString().split("\n")[1].split(" / ")[0];
	}

	private static Dialog clickRow(ListView list, int i) {
		// The view passed is a fresh one from the adapter and the id equals the position.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return ShadowDialog.getLatestDialog();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Plays on: the timer's first tick comes at once; it is then stopped and its later ticks (every 3 s) sent here. */
	private static TextView play(Activity replay) throws Exception {
		TextView hint = replay.findViewById(R.id.tv_hint);
		waitUntil(() -> hint.getText().length() > 0);
		((Timer) field(replay, "timer")).cancel();
		// Idling runs what the timer's first tick already posted before manual ticks begin.
		shadowOf(Looper.getMainLooper()).idle();
		Handler tick = (Handler) field(replay, "handler");
		String done = replay.getString(R.string.completed);
		// At most 30 ticks are sent and the loop stops once the hint reads completed, so a route
		// needing more ticks returns unfinished and fails the caller's check.
		for (int i = 0; i < 30 && !done.contentEquals(hint.getText()); i++) {
			tick.sendEmptyMessage(1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return hint;
	}

	private static List<LatLng> markers(Activity replay) {
		List<LatLng> points = new ArrayList<>();
		for (Marker m : ((MapView) replay.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
			points.add(m.getPosition());
		}
		return points;
	}

	@Test
	public void lastThreeDaysListedAndARecordReplayed() throws Exception {
		ListView list = routes();
		// Every row must start no earlier than three days ago; one minute of slack allows for time
		// passed since the list loaded.
		String from = SEC.format(LocalDateTime.now().minusDays(3).minusMinutes(1));
		int morning = -1;
		for (int i = 0; i < list.getCount(); i++) {
			assertTrue(rowStart(list, i), rowStart(list, i).compareTo(from) >= 0);
			// The record of two days ago starting at 07:40:00 is the morning route replayed below.
			if (rowStart(list, i).equals(LocalDate.now().minusDays(2) + " 07:40:00")) {
				morning = i;
			}
		}
		assertTrue(list.getCount() >= 5);
		clickRow(list, morning).findViewById(R.id.dialog_button_replay).performClick();
		Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(RouteReplayActivity.class.getName(), intent.getComponent().getClassName());

		Activity replay = start(RouteReplayActivity.class, intent);
		assertEquals(replay.getString(R.string.completed), play(replay).getText().toString());
		assertEquals(MORNING, markers(replay));
		MapView map = replay.findViewById(R.id.map);
		// After the last tick the camera rests on the route's last point.
		assertEquals(MORNING.get(4), map.getMap().getCameraPosition().target);
	}

	private static void pick(Button button, LocalDateTime t) {
		button.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		int[] ids = { R.id.wheel_main_year, R.id.wheel_main_month, R.id.wheel_main_day, R.id.wheel_main_hour,
				R.id.wheel_main_min };
		// Wheels count from a base: year from 2000, month and day from 1, hour and minute from 0;
		// 2024-03-05 07:00 selects items 24, 2, 4, 7, 0.
		int[] items = { t.getYear() - 2000, t.getMonthValue() - 1, t.getDayOfMonth() - 1, t.getHour(),
				t.getMinute() };
		for (int i = 0; i < ids.length; i++) {
			((WheelView) d.findViewById(ids[i])).setCurrentItem(items[i]);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the positive click posted to the main looper before the caller
		// reads the button.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void timeRangeSearched() {
		ListView list = routes();
		((Activity) list.getContext()).findViewById(R.id.btn_action).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		Button from = content.findViewById(R.id.btn_select_starttime);
		Button to = content.findViewById(R.id.btn_select_endtime);
		// The end button starts filled with a yyyy-MM-dd HH:mm time.
		assertTrue(to.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		LocalDate day = LocalDate.now().minusDays(2);
		pick(from, day.atTime(7, 0));
		// The range 07:00 to 12:30 two days ago holds only the 07:40 morning record.
		pick(to, day.atTime(12, 30));
		assertEquals(MIN.format(day.atTime(7, 0)), from.getText().toString());
		assertEquals(MIN.format(day.atTime(12, 30)), to.getText().toString());

		content.findViewById(R.id.btn_search_ok).performClick();
		assertFalse(popup.isShowing());
		waitUntil(() -> list.getCount() == 1);
		assertEquals(day + " 07:40:00", rowStart(list, 0));
	}

	@Test
	public void recordDeleted() {
		ListView list = routes();
		int n = list.getCount();
		String gone = rowStart(list, 1);
		// Delete first asks for confirmation, and only the positive button commits it.
		clickRow(list, 1).findViewById(R.id.dialog_button_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getCount() == n - 1);
		assertEquals("\u027e\ufffd\ufffd\u0279\ufffd", ShadowToast.getTextOfLatestToast());

		// A second load from the server must show one row fewer and none with the deleted start
		// time.
		ListView again = routes();
		assertEquals(n - 1, again.getCount());
		for (int i = 0; i < again.getCount(); i++) {
			assertFalse(gone.equals(rowStart(again, i)));
		}
	}

	/**
	 * RouteReplayActivity takes the route string in a bundle under routeReplay, key route.
	 */
	private static Intent routeIntent(String route) {
		Bundle b = new Bundle();
		b.putString("route", route);
		return new Intent(RuntimeEnvironment.getApplication(), RouteReplayActivity.class).putExtra("routeReplay", b);
	}

	@Test
	public void routeRecordsParsed() throws Exception {
		Activity replay = start(RouteReplayActivity.class,
				routeIntent("#20240101080000:116.3,39.9;#bad;116.31;#20240101081000:116.32,39.91;"));
		assertEquals(replay.getString(R.string.completed), play(replay).getText().toString());
		assertEquals(Arrays.asList(new LatLng(39.9, 116.3), new LatLng(39.91, 116.32)), markers(replay));

		// An empty route gives the no_data toast, no markers and an empty hint.
		Activity empty = start(RouteReplayActivity.class, routeIntent(""));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(empty.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
		assertTrue(markers(empty).isEmpty());
		assertEquals("", ((TextView) empty.findViewById(R.id.tv_hint)).getText().toString());
	}

	/**
	 * TrackReplayActivity takes the day as a yyyy-MM-dd string in a bundle under trackReplay, key
	 * date.
	 */
	private Activity track(LocalDate day) {
		signIn();
		Bundle b = new Bundle();
		b.putString("date", day.toString());
		return start(TrackReplayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TrackReplayActivity.class).putExtra("trackReplay", b));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void dayTrackReplayed() throws Exception {
		LocalDate day = LocalDate.now().minusDays(2);
		Activity replay = track(day);
		TextView hint = replay.findViewById(R.id.tv_hint);
		// The hint fills once the day's track has loaded and playing has begun.
		waitUntil(() -> hint.getText().length() > 0);
		assertEquals(day.toString(), text(replay, R.id.tv_title));
		assertEquals(View.VISIBLE, replay.findViewById(R.id.ll_info).getVisibility());
		assertEquals(day + " 07:40:00", text(replay, R.id.tv_times));
		assertEquals("GPS定位", text(replay, R.id.tv_dw));

		assertEquals(replay.getString(R.string.completed), play(replay).getText().toString());
		List<LatLng> m = markers(replay);
		assertEquals(9, m.size()); // the 16:30 report stays where 08:00 was: no marker
		assertEquals(MORNING, m.subList(0, 5));
		assertEquals(day + " 16:50:00", text(replay, R.id.tv_times));
		assertEquals("海淀区中关村东路18号小区", text(replay, R.id.tv_addres));
		// the title the screen set as text comes back after a spinner
		MyActionBar bar = replay.findViewById(R.id.action_bar);
		bar.showProcessingProgessBar();
		bar.hideProcessingProgessBar();
		assertEquals(day.toString(), text(replay, R.id.tv_title));
	}

	/**
	 * One record of the trajectory answer; coordinates are "lng,lat" and may be empty.
	 */
	private static String track(String time, String place, String coordinates) {
		return "{\"StartTime\":\"" + time + "\",\"Location\":\"" + place + "\",\"Mileage\":\"GPS\",\"Coordinates\":\""
				+ coordinates + "\"}";
	}

	@Test
	public void trackRecordsWithoutCoordinatesAreLeftOut() throws Exception {
		// The 08:05 record has no coordinates, so playing ends on 08:10 c, with nothing for b.
		answer("GetTrajectoryLocationForS2New", "[" + track("08:00", "a", "116.3105,39.9925") + ","
				+ track("08:05", "b", "") + "," + track("08:10", "c", "116.3184,39.9958") + "]");
		Activity replay = track(LocalDate.now());
		assertEquals(replay.getString(R.string.completed), play(replay).getText().toString());
		assertEquals("08:10 c", text(replay, R.id.tv_times) + " " + text(replay, R.id.tv_addres));

		// With only coordinate-less records, loading ends and no marker is placed.
		answer("GetTrajectoryLocationForS2New", "[" + track("08:05", "b", "") + "]");
		Activity none = track(LocalDate.now());
		waitUntil(() -> none.findViewById(R.id.pgb_loading).getVisibility() != View.VISIBLE);
		assertTrue(markers(none).isEmpty());
	}

	@Test
	public void trackTickBetweenZoomLevelsStillMarksThePoint() throws Exception {
		Activity replay = track(LocalDate.now().minusDays(2));
		TextView hint = replay.findViewById(R.id.tv_hint);
		waitUntil(() -> hint.getText().length() > 0);
		((Timer) field(replay, "timer")).cancel();
		AMap map = ((MapView) replay.findViewById(R.id.map)).getMap();
		// The camera is moved to a fractional zoom, 13.5, after the first tick and before the next
		// one.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 13.5f));
		((Handler) field(replay, "handler")).sendEmptyMessage(1);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Queued tasks run one at a time, at most 20; the looper must drain within that and the
		// second point must be marked.
		for (int i = 0; i < 20 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
		assertTrue(looper.isIdle());
		assertEquals(MORNING.subList(0, 2), markers(replay));
	}

	@Test
	public void emptyDayPlaysNothing() {
		// Ten days ago has no data: the info panel is gone, there are no markers, the hint is
		// empty and no toast appears.
		Activity replay = track(LocalDate.now().minusDays(10));
		waitUntil(() -> replay.findViewById(R.id.pgb_loading).getVisibility() != View.VISIBLE);
		assertEquals(View.GONE, replay.findViewById(R.id.ll_info).getVisibility());
		assertTrue(markers(replay).isEmpty());
		assertEquals("", text(replay, R.id.tv_hint));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
