/*
 * Drives HomeActivity after sign-in: the watch marker and its info window, the fence polygon, the
 * zoom and map-type buttons, refresh, the side menu, manual positioning, calling the watch and
 * leaving with back. openHome writes the nickname and monitor number into the "options"
 * preferences before building the screen. It waits until one marker and one fence are on the map,
 * and keeps home and map in fields for click, callDialog and the assertions.
 */
package com.belradex.android.lhbabycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belradex.android.lhbabycare.ui.AboutusActivity;
import com.belradex.android.lhbabycare.ui.HomeActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends WatchTestBase {
	private HomeActivity home;
	private AMap map;

	private void openHome(String nickName) {
		signIn();
		RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE).edit()
				.putString("nickName", nickName).putString("monitorNum", "13800138001").commit();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		map = ((MapView) home.findViewById(R.id.map)).getMap();
		waitUntil(() -> map.getMapScreenMarkers().size() == 1 && map.getPolygons().size() == 1);
	}

	private void click(int id) {
		home.findViewById(id).performClick();
		waitUntil(() -> true);
	}

	private static void tap(View v) {
		// the marker is the camera's target, the map's centre
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void homeMapShowsWatchFenceAndMenu() {
		openHome("豆豆");
		// Unless runPushMsgServ is false in "options", as in the last test, the screen starts a
		// service with action StartPullService.
		assertEquals("StartPullService", shadowOf(home).getNextStartedService().getAction());
		Marker marker = map.getMapScreenMarkers().get(0);
		assertEquals(new LatLng(39.9991, 116.3263), marker.getPosition());
		assertTrue(marker.isInfoWindowShown());
		MapView mapView = home.findViewById(R.id.map);
		assertEquals("===点击刷新===", ((TextView) mapView.findViewById(R.id.marker_title)).getText().toString());
		String info = ((TextView) mapView.findViewById(R.id.snippet)).getText().toString();
		// Both times are matched only by their yyyy-MM-dd HH:mm:ss shape, since they depend on
		// when the data were made.
		String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
		assertTrue(info, info.matches("定位时间：" + time + "\n定位方式:GPS\n最后在线：" + time
				+ "\n在线状态：在线\n\n海淀区成府路实验小学"));
		assertEquals(8, map.getPolygons().get(0).getPoints().size());
		assertEquals(new LatLng(39.9925, 116.316), map.getPolygons().get(0).getPoints().get(0));

		// Closing removes the info window's views, snippet included; a tap on the map's centre,
		// where the marker is, shows it and a second tap hides it.
		mapView.findViewById(R.id.btn_close).performClick();
		assertFalse(marker.isInfoWindowShown());
		assertNull(mapView.findViewById(R.id.snippet));
		tap(mapView);
		assertTrue(marker.isInfoWindowShown());
		tap(mapView);
		assertFalse(marker.isInfoWindowShown());

		// Each btn_add or btn_sub step changes the zoom by one level: 17.6 to 18.6, then twice
		// down to 16.6.
		assertEquals(17.6f, map.getCameraPosition().zoom, 0.01f);
		click(R.id.btn_add);
		assertEquals(18.6f, map.getCameraPosition().zoom, 0.01f);
		click(R.id.btn_sub);
		click(R.id.btn_sub);
		assertEquals(16.6f, map.getCameraPosition().zoom, 0.01f);
		click(R.id.btn_maptype);
		assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
		click(R.id.btn_maptype);
		assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());

		// refresh redraws the watch and the fence now stored
		WsHelper.saveElecFence("50", "1", "39.99,116.31;39.995,116.32;39.98,116.32;");
		click(R.id.ib_localtion);
		// The three stored points come back as a four-point polygon, and the single marker keeps
		// its info window open.
		waitUntil(() -> map.getPolygons().size() == 1 && map.getPolygons().get(0).getPoints().size() == 4);
		assertEquals(1, map.getMapScreenMarkers().size());
		assertTrue(map.getMapScreenMarkers().get(0).isInfoWindowShown());

		ViewGroup items = home.findViewById(R.id.residemenu_left_items);
		// The menu stays GONE until btn_menu; its first item shows the nickname, and index 5 opens
		// AboutusActivity.
		assertEquals(View.GONE, home.findViewById(R.id.residemenu_left_scroll).getVisibility());
		click(R.id.btn_menu);
		assertEquals(View.VISIBLE, home.findViewById(R.id.residemenu_left_scroll).getVisibility());
		assertEquals("豆豆", ((TextView) items.getChildAt(0).findViewById(R.id.residemenu_item_title))
				.getText().toString());
		items.getChildAt(5).performClick();
		assertEquals(AboutusActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void manualPositioningSendsHandGps() {
		openHome("");
		ViewGroup items = home.findViewById(R.id.residemenu_left_items);
		// With an empty nickname the first item falls back to "小宝贝".
		assertEquals("小宝贝", ((TextView) items.getChildAt(0).findViewById(R.id.residemenu_item_title))
				.getText().toString());
		click(R.id.btn_menu);
		// Item 1 sends the manual positioning command; on success an alert with the sent-message
		// text shows.
		items.getChildAt(1).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("指令已发出，请稍后刷新宝贝位置...",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// a command the service can't take: its toast, and the loading dialog gone
		failCall("HandGPS");
		click(R.id.btn_menu);
		items.getChildAt(1).performClick();
		// The loading dialog is up while the call runs and must be dismissed once the failure
		// toast appears.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitUntil(() -> home.getString(R.string.network_disconnected).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
	}

	/**
	 * Resetting the alert shadow makes a null result mean that this click showed no alert; the
	 * talk mode goes into MyApp.mModeDataSet[2] before ib_call is pressed.
	 */
	private AlertDialog callDialog(int talkMode) {
		ShadowAlertDialog.reset();
		MyApp.mModeDataSet[2] = talkMode;
		click(R.id.ib_call);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void callWatchDialsStoredNumber() {
		openHome("");
		AlertDialog dialog = callDialog(0);
		assertEquals("当前通话模式为：通话", shadowOf(dialog).getMessage().toString());
		// Mode 0 confirms and dials the monitorNum written by openHome as a tel: URI with
		// ACTION_CALL.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138001", call.getDataString());
	}

	@Test
	public void callNeedsTalkModeAndElevenDigitNumber() {
		openHome("");
		AlertDialog dialog = callDialog(1);
		assertEquals("当前通话模式为：监听", shadowOf(dialog).getMessage().toString());
		// The number is cut to ten digits after the dialog opens, so it is read on confirm: no
		// call starts, and a toast asks for a SIM number.
		home.getSharedPreferences("options", Context.MODE_PRIVATE).edit().putString("monitorNum", "1380013800")
				.commit();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("没有设备SIM卡号，请在“参数设置”中设置", ShadowToast.getTextOfLatestToast());
		// Mode 2 shows no dialog at all.
		assertNull(callDialog(2));
	}

	@Test
	public void backTwiceExitsWithoutPushWhenTurnedOff() {
		// Written before openHome so the screen sees it when it is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE).edit()
				.putBoolean("runPushMsgServ", false).commit();
		openHome("");
		assertNull(shadowOf(home).getNextStartedService());
		// The first press needs both DOWN and UP to show the toast, while the second finishes on
		// DOWN alone; with push turned off no service is started at any point.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		assertNull(shadowOf(home).getNextStartedService());
	}
}
