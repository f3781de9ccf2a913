/*
 * Robolectric tests, built on WatchTestBase's signIn and waitUntil, check the alarms screen and
 * the push services against the web service at the ws.url system property. The first test lists
 * alarms grouped by day and toggles push from the action button's menu. The second starts
 * PullService, drives its minute alarm by hand, and checks the notification, the acknowledgement
 * on the server, the stop, and PullServiceForChat's own alarm.
 */
package com.belradex.android.lhbabycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.belradex.android.lhbabycare.services.PullService;
import com.belradex.android.lhbabycare.services.PullServiceForChat;
import com.belradex.android.lhbabycare.ui.AlarmsActivity;
import com.belradex.android.lhbabycare.utils.HttpHelper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class AlarmsTest extends WatchTestBase {

	/**
	 * A day-title row shows its date view; an item row is read as its time and text joined by a
	 * space.
	 */
	private static String row(View v) {
		TextView date = v.findViewById(R.id.alarm_item_date);
		return date.getVisibility() == View.VISIBLE ? date.getText().toString()
				: ((TextView) v.findViewById(R.id.alarm_item_time)).getText() + " "
						+ ((TextView) v.findViewById(R.id.alarm_item_text)).getText();
	}

	/** The one item of the options panel that the action button opens, as a new window. */
	private static TextView openMenu(AlarmsActivity activity) {
		shadowOf(Looper.getMainLooper()).idle(); // a clicked item's panel closes
		// Counted before the click, so the one new window can be picked out by index.
		int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
		activity.findViewById(R.id.btn_action).performClick();
		List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
		assertEquals(windows + 1, views.size());
		// Child 0 of child 0 of the new window's root is taken as the menu's single item.
		return (TextView) ((ViewGroup) ((ViewGroup) views.get(windows)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void alarmsListedByDayAndPushToggled() throws Exception {
		signIn();
		// Starting with the flag set makes the menu offer to turn push off first.
		MyApp.mPushMsgServiceIsRunning = true;
		AlarmsActivity activity = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		// The list fills asynchronously, so rows are read only once the adapter has any.
		waitUntil(() -> list.getAdapter().getCount() > 0);

		// the data file's alarms (ids 1-5 at the stand-in's times), newest first, under a title for each day
		JSONArray all = new JSONArray(HttpHelper.getJsonStringNoCookie(System.getProperty("ws.url") + "/",
				"GetAlarm4MNewForIOSInfoList", MyApp.mRequestParam));
		String[] text = { "低电量报警", "离开电子围栏", "进入电子围栏", "SOS求救报警", "离开电子围栏" };
		List<String> expected = new ArrayList<String>();
		String day = null;
		// Built in descending id to match the list's newest-first order; alarm id n is entry n - 1
		// of the array.
		for (int id = 5; id >= 1; id--) {
			String[] at = all.getJSONObject(id - 1).getString("GpsTime").split(" ");
			if (!at[0].equals(day)) {
				// A title row is added each time the date changes, shown as 今天 for the current
				// date.
				expected.add(at[0].equals(LocalDate.now().toString()) ? "今天" : at[0]);
				day = at[0];
			}
			expected.add(at[1] + " " + text[id - 1]);
		}
		// Five alarm rows plus three day titles, so the data's alarms fall on three dates.
		assertEquals(8, expected.size());
		List<String> rows = new ArrayList<String>();
		View view = null; // each row made from the one before, as a scrolling list recycles them
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			view = list.getAdapter().getView(i, view, list);
			rows.add(row(view));
		}
		assertEquals(expected, rows);

		// the action button opens the menu; off, then on again in the same visit
		TextView item = openMenu(activity);
		assertEquals("关闭消息推送", item.getText().toString());
		// Turning push off starts the service with the stop action, saves the option as false and
		// shows a toast.
		item.performClick();
		assertEquals("StopPullService", shadowOf(activity).getNextStartedService().getAction());
		assertFalse(activity.getSharedPreferences("options", Context.MODE_PRIVATE).getBoolean("runPushMsgServ", true));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Reopening shows the opposite item, so the menu reflects the new state within the same
		// visit.
		item = openMenu(activity);
		assertEquals("开启消息推送", item.getText().toString());
		item.performClick();
		assertEquals("StartPullService", shadowOf(activity).getNextStartedService().getAction());
		assertTrue(MyApp.mPushMsgServiceIsRunning);
	}

	@Test
	public void pushServicePullsNotifiesAndAcknowledges() throws Exception {
		signIn();
		Application app = RuntimeEnvironment.getApplication();
		// actionStart only sends an intent; the service is built from that intent so that
		// onStartCommand runs under the test's control.
		PullService.actionStart(app);
		Intent start = shadowOf(app).getNextStartedService();
		ServiceController<PullService> service = Robolectric.buildService(PullService.class, start).create()
				.startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm every = shadowOf(alarms).getNextScheduledAlarm();
		// The alarm repeats every 60000 ms, one pull a minute.
		assertEquals(60 * 1000, every.getIntervalMs());

		// the minute's pull, by the intent the alarm fires
		Intent pull = shadowOf(every.operation).getSavedIntent();
		// Starting the service with the alarm's saved intent plays out the alarm firing.
		service.withIntent(pull).startCommand(0, 2);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您有2条新的报警消息", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("离开电子围栏", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's tap opens AlarmsActivity.
		assertEquals(AlarmsActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		String url = System.getProperty("ws.url") + "/";
		// After the notification, the server's new-alarm list must come back empty, which shows
		// the service acknowledged what it pulled.
		waitUntil(() -> "[]".equals(HttpHelper.getJsonStringNoCookie(url, "GetAlarm4MNew", MyApp.mRequestParam)));

		service.withIntent(new Intent(app, PullService.class).setAction("StopPullService")).startCommand(0, 3);
		// The stop action cancels the repeating alarm.
		assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());

		// the chat twin starts itself, and its alarm pulls it
		PullServiceForChat.actionStart(app);
		start = shadowOf(app).getNextStartedService();
		assertEquals(PullServiceForChat.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(PullServiceForChat.class, start).create().startCommand(0, 1);
		// The chat service's scheduled alarm targets PullServiceForChat, not PullService.
		pull = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(PullServiceForChat.class.getName(), pull.getComponent().getClassName());
	}
}
