/*
 * Drives the security settings screen for two watch types and checks each change against what the
 * server's getters return. get and toastAfter are also used by other tests. get calls a web method
 * for the test account, and toastAfter clears toasts, runs an action and waits for the next toast.
 * open sets MyApp.mType before the screen is built, since the rows shown differ by type. It then
 * waits until the clock, volume and location-interval values have loaded. drag sends the sideways
 * touch gesture used on the volume bar.
 */
package com.belradex.android.lhbabycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belradex.android.lhbabycare.ui.ClockActivity;
import com.belradex.android.lhbabycare.ui.SecuritySetActivity;
import com.belradex.android.lhbabycare.ui.SetPersonNumActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.utils.WsUtils;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends WatchTestBase {
	private SecuritySetActivity set;

	static String get(String method) {
		// Only tsn is sent, set to the test account, so this suits getters that take just the
		// watch number.
		HashMap<String, Object> p = new HashMap<>();
		p.put("tsn", ACCOUNT);
		return WsUtils.HttpGetString(method, p);
	}

	static String toastAfter(Runnable action) {
		// Resetting first means an earlier toast cannot end the wait.
		ShadowToast.reset();
		action.run();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return ((TextView) set.findViewById(id)).getText().toString();
	}

	private String click(int id) {
		return toastAfter(() -> set.findViewById(id).performClick());
	}

	private String choose(int id, int item) {
		set.findViewById(id).performClick();
		// The click opens a list dialog; the item is chosen in the latest alert dialog and that
		// change's toast returned.
		return toastAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item));
	}

	private void open(String type) {
		signIn();
		MyApp.mType = type;
		if (!"s3".equals(type)) {
			WsHelper.getSosNums(); // as LoginActivity does for such watches
		}
		set = Robolectric.buildActivity(SecuritySetActivity.class).setup().get();
		// The three values come from separate loads, and waiting on all of them means the screen
		// is settled before anything is clicked.
		waitUntil(() -> text(R.id.btn_clock).length() > 0 && "5".equals(text(R.id.tv_volume))
				&& "每10分钟".equals(text(R.id.btn_location_tiems)));
	}

	private boolean shown(int id) {
		return set.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void settingsReachTheWatch() {
		open("s3");
		assertTrue(shown(R.id.set_person_num) && shown(R.id.rl_location_times) && shown(R.id.rl_up_watch_time));
		assertTrue(!shown(R.id.rl_blootha) && !shown(R.id.set_guarder_num) && !shown(R.id.rl_volume));
		assertEquals("APP推送", text(R.id.ddl_msgrec_mode));
		assertEquals("通话", text(R.id.ddl_talk_mode));
		assertTrue(((CompoundButton) set.findViewById(R.id.tgl_sheding)).isChecked());
		assertTrue(((CompoundButton) set.findViewById(R.id.tgl_clock)).isChecked());
		assertEquals("07:00 周一 周二 周三 周四 周五", text(R.id.btn_clock));
		assertEquals("默认提示音", text(R.id.btn_music));

		assertEquals("设置成功", choose(R.id.ddl_msgrec_mode, 2));
		assertEquals("设置成功", choose(R.id.ddl_talk_mode, 1));
		assertEquals("设置成功", click(R.id.tgl_sheding));
		// The message mode, talk mode and toggle just changed show together in one GetAlarmGBC
		// list.
		assertEquals("2,0,0,1", get("GetAlarmGBC"));
		assertEquals("APP推送和短信", text(R.id.ddl_msgrec_mode));
		assertEquals(2, MyApp.mModeDataSet[0]);
		assertEquals(1, MyApp.mModeDataSet[2]);
		assertEquals("设置成功", choose(R.id.btn_music, 2));
		assertEquals("2", get("GetHintVoice"));
		// Item 1 of the interval list is every 3 minutes, stored as 3.
		assertEquals("设置成功", choose(R.id.btn_location_tiems, 1));
		assertEquals("3", get("GetLocaType"));
		assertEquals("每3分钟", text(R.id.btn_location_tiems));
		assertEquals("设置成功", click(R.id.rl_up_watch_time));

		set.findViewById(R.id.btn_clock).performClick();
		Intent toClock = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(ClockActivity.class.getName(), toClock.getComponent().getClassName());
		// The clock screen is opened with the current alarm's hour and minute, 07:00.
		assertEquals(7, toClock.getIntExtra("hour", -1));
		assertEquals(0, toClock.getIntExtra("min", -1));
		ClockActivity clock = Robolectric.buildActivity(ClockActivity.class, toClock).setup().get();
		TimePicker time = clock.findViewById(R.id.clock_time);
		ViewGroup week = clock.findViewById(R.id.clock_week);
		assertEquals(7, time.getHour());
		// Child 4 is Friday, checked for the preset Monday-to-Friday alarm; clicking it clears
		// Friday and clicking child 6 adds Sunday, giving days 12347.
		assertTrue(((CompoundButton) week.getChildAt(4)).isChecked());
		time.setHour(6);
		time.setMinute(30);
		week.getChildAt(4).performClick();
		week.getChildAt(6).performClick();
		clock.findViewById(R.id.clock_btn_ok).performClick();
		// 20 is the result code the clock screen returns on OK, and its result is passed to the
		// settings screen by hand.
		assertEquals(20, shadowOf(clock).getResultCode());
		assertEquals("设置成功", toastAfter(() -> shadowOf(set).receiveResult(toClock, 20,
				shadowOf(clock).getResultIntent())));
		assertEquals("1,06:30,12347", get("GetClook"));
		assertEquals("06:30 周一 周二 周三 周四 周日", text(R.id.btn_clock));
		assertEquals("设置成功", click(R.id.tgl_clock));
		assertEquals("0,06:30,12347", get("GetClook"));

		set.findViewById(R.id.set_watch_num).performClick();
		waitUntil(() -> "13800138001".equals(text(R.id.txt_watchnum)));
		((EditText) set.findViewById(R.id.txt_watchnum)).setText("13912345678");
		assertEquals("设置成功", click(R.id.btn_set_watchnum));
		assertEquals("13912345678", get("GetWatchPhone"));

		set.findViewById(R.id.set_person_num).performClick();
		assertEquals(SetPersonNumActivity.class.getName(),
				shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void otherWatchTypeSettingsAndRefusedNumber() {
		open("s2");
		assertTrue(shown(R.id.rl_blootha) && shown(R.id.set_guarder_num) && shown(R.id.rl_volume));
		assertTrue(!shown(R.id.set_person_num) && !shown(R.id.rl_location_times) && !shown(R.id.rl_up_watch_time));
		assertEquals("设置成功", click(R.id.tgl_blooth));
		assertEquals("0,1,1,0", get("GetAlarmGBC"));

		View bar = set.findViewById(R.id.sb_volume);
		// Dragging from half to the full width of the bar sets the volume to 9.
		assertEquals("设置成功", toastAfter(() -> drag(bar, 0.5f, 1f)));
		assertEquals("9", get("GetVolume"));
		assertEquals("9", text(R.id.tv_volume));

		set.findViewById(R.id.set_guarder_num).performClick();
		assertEquals("13900139001", text(R.id.txt_sos_num1));
		assertEquals("13900139002", text(R.id.txt_sos_num2));
		((EditText) set.findViewById(R.id.txt_sos_num3)).setText("13900139003");
		assertEquals("设置成功", click(R.id.btn_set_sos_nums));
		assertTrue(get("GetSosByTSN").startsWith("13900139001,13900139002,13900139003,"));
		assertEquals("13900139003", MyApp.mSecurityDataSet[2]);

		set.findViewById(R.id.set_watch_num).performClick();
		waitUntil(() -> "13800138001".equals(text(R.id.txt_watchnum)));
		((EditText) set.findViewById(R.id.txt_watchnum)).setText("1391234");
		assertEquals(set.getString(R.string.invalid_num), click(R.id.btn_set_watchnum));
		assertEquals("13800138001", get("GetWatchPhone"));
		assertEquals("13800138001",
				set.getSharedPreferences("options", Context.MODE_PRIVATE).getString("monitorNum", ""));
	}

	/** A finger's sideways drag across a view, from and to fractions of its width. */
	static void drag(View v, float from, float to) {
		// Events share down time t and are 10 ms apart while x moves in five equal steps; from 0.5
		// to 1 on a 200 px view it goes 100, 120, 140, 160, 180, 200 and lifts at 200.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * from, y, 0));
		for (int i = 1; i <= 5; i++) {
			float x = v.getWidth() * (from + (to - from) * i / 5);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, v.getWidth() * to, y, 0));
	}
}
