/*
 * Drives the heart-rate and pedometer screen and the about screen under Robolectric, checking what
 * they show against the reading WsHelper.getHeartRate returns. The pedometer test first takes a
 * reading, then opens the screen and waits for its asynchronous load. It clicks the test button
 * and pauses and resumes the screen during the countdown. It shortens the countdown through
 * reflection, then expects a new reading whose time the screen shows. Last, it gives GetHeartRate
 * a failing answer and checks the resulting toast.
 */
package com.belradex.android.lhbabycare;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.belradex.android.lhbabycare.ui.AboutusActivity;
import com.belradex.android.lhbabycare.ui.PedometerActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PedometerAboutTest extends WatchTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The stand-in's reading "tsn,rate,time$steps,time" split at ',' and '$'. */
	private static String[] reading() {
		// The pattern splits on either separator, so in "tsn,rate,time$steps,time" index 2 is the
		// heart-rate time and index 4 the step time, which the assertions below read.
		return WsHelper.getHeartRate().split("[,$]");
	}

	@Test
	public void pedometerShowsReadingsAndRunsATest() throws Exception {
		signIn();
		// Taken before the screen opens, so that a later reading with a different time proves the
		// test click reached the watch.
		String[] before = reading();
		ActivityController<PedometerActivity> screen = Robolectric.buildActivity(PedometerActivity.class).setup();
		PedometerActivity a = screen.get();
		// The screen fills its views asynchronously, so asserting before the heart-rate text
		// appears would see an empty view.
		waitUntil(() -> !text(a, R.id.tv_heartrate).isEmpty());
		assertEquals("78 次/分", text(a, R.id.tv_heartrate));
		assertEquals("3560 步", text(a, R.id.tv_pedometer));
		assertEquals("最后测试时间：" + before[2], text(a, R.id.tv_heartrate_time));
		assertEquals("最后测试时间：" + before[4], text(a, R.id.tv_pedometer_time));

		Button test = a.findViewById(R.id.btn_heartrate_test);
		test.performClick();
		assertFalse(test.isEnabled());
		// the screen leaves before the watch takes the test, and comes back during the countdown
		screen.pause();
		waitUntil(() -> test.getText().toString().matches("\\d+"));
		// The screen is resumed, paused and resumed again so the countdown must survive repeated
		// lifecycle changes and still reach 0.
		screen.resume().pause().resume();
		// the countdown starts at 180 s: shortened to one tick
		Field count = PedometerActivity.class.getDeclaredField("count");
		count.setAccessible(true);
		count.setInt(a, 1);
		waitUntil(() -> "0".equals(test.getText().toString()));
		// The button is enabled again only after the countdown shows 0, and its label then returns
		// to 测试.
		waitUntil(test::isEnabled);
		assertEquals("测试", test.getText().toString());
		String after = reading()[2];
		assertNotEquals(before[2], after);
		waitUntil(() -> text(a, R.id.tv_heartrate_time).equals("最后测试时间：" + after));

		// With GetHeartRate answered by SocketTimeout, a freshly set-up screen must end with the
		// null_value string as its latest toast.
		answer("GetHeartRate", "SocketTimeout");
		Robolectric.buildActivity(PedometerActivity.class).setup();
		waitUntil(() -> a.getString(R.string.null_value).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aboutShowsVersionAndChecksForUpdate() {
		AboutusActivity a = Robolectric.buildActivity(AboutusActivity.class).setup().get();
		assertEquals("版本: V1.0", text(a, R.id.tv_version));
		a.findViewById(R.id.tv_version).performClick();
		// The 检测版本 toast is there right after the click, while 已经是最新版本 comes only when the check
		// completes, hence the wait.
		assertEquals("检测版本", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}
}
