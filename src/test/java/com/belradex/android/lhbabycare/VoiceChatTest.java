package com.belradex.android.lhbabycare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belradex.android.lhbabycare.ui.VoiceChatActivity;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.voice.Vioce;
import com.belradex.android.lhbabycare.voice.VioceDao;
import com.belradex.android.lhbabycare.voice.VoiceRecorderAdapter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class VoiceChatTest extends WatchTestBase {
	private Application app;
	/**
	 * The folder where the recorder's files are expected; hold compares its listing before and
	 * after a press to find the new file.
	 */
	private File dir;

	@Before
	public void setUp() {
		signIn();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		dir = new File(Environment.getExternalStorageDirectory(), "zane_recorder_audios");
	}

	/**
	 * Builds the screen through resume, then runs the main looper until exactly rows items are
	 * listed, so each test starts after the initial load. Any other count makes waitUntil fail
	 * after 15 s.
	 */
	private VoiceChatActivity open(int rows) {
		VoiceChatActivity a = Robolectric.buildActivity(VoiceChatActivity.class).setup().get();
		waitUntil(() -> items(a).size() == rows);
		return a;
	}

	private static ListView list(VoiceChatActivity a) {
		return a.findViewById(R.id.lv);
	}

	/**
	 * A ListView has no child rows until it is measured and laid out. A fixed, exact 1080 x 1920
	 * size gives it room for the few rows the tests read through getChildAt.
	 */
	private static ListView laidOut(VoiceChatActivity a) {
		ListView lv = list(a);
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 1920);
		return lv;
	}

	/**
	 * The list's adapter is a HeaderViewListAdapter because the list has a header, so the cast
	 * unwraps it to reach VoiceRecorderAdapter. Items come back in adapter order, which the paging
	 * test shows is oldest first.
	 */
	private static List<Vioce> items(VoiceChatActivity a) {
		VoiceRecorderAdapter ad = (VoiceRecorderAdapter) ((HeaderViewListAdapter) list(a).getAdapter())
				.getWrappedAdapter();
		List<Vioce> l = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) {
			l.add((Vioce) ad.getItem(i));
		}
		return l;
	}

	/**
	 * Reads the first stored page, newest first. The DAO gives null rather than an empty list when
	 * no rows match, as daoPagesNewestFirstThreeRowsAPage checks, so null is turned into an empty
	 * list here.
	 */
	private List<Vioce> stored() {
		List<Vioce> l = new VioceDao(app).getVoiceBypage(0);
		return l == null ? new ArrayList<>() : l;
	}

	/** Holds the record button for ms, the "microphone" writing sound; dy moves the finger before release. */
	private void hold(View b, long ms, byte[] sound, float dy) throws Exception {
		// Event times count from this down time, so the press lasts exactly ms by its events. For
		// example, 3000 gives the 3-second length that recordingIsListedStoredAndSent reads back.
		long t = 1000;
		// Files already present before the press are set aside, so only the file the recorder
		// creates on ACTION_DOWN receives the fake sound.
		List<File> old = dir.exists() ? Arrays.asList(dir.listFiles()) : new ArrayList<>();
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The recording dialog must appear on the down event, and the loop below expects the
		// recorder's new file to exist by then.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		for (File f : dir.listFiles()) {
			if (sound != null && !old.contains(f)) {
				Files.write(f.toPath(), sound);
			}
		}
		// The cancel case moves the finger up, with a negative dy such as -300. With dy 0, no move
		// event is sent at all.
		if (dy != 0) {
			b.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		}
		b.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
		// The dialog must be gone after release, whether the recording was kept, too short or
		// cancelled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static byte[] amr() {
		byte[] b = new byte[6 + 32 * 150];
		System.arraycopy("#!AMR\n".getBytes(), 0, b, 0, 6);
		for (int i = 6; i < b.length; i++) {
			b[i] = (byte) (i * 7);
		}
		return b;
	}

	@Test
	public void recordingIsListedStoredAndSent() throws Exception {
		VoiceChatActivity a = open(0);
		View button = a.findViewById(R.id.recorder_button);
		byte[] sound = amr();
		hold(button, 3000, sound, 0);
		Vioce v = items(a).get(0);
		assertEquals("0", v.getVtype());
		assertEquals(3f, Float.parseFloat(v.getTimelong()), 0.01);
		waitUntil(() -> "1".equals(v.getStatus()));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(sound, server.downChats().get(0));
		Vioce row = stored().get(0);
		assertEquals(v.getPath(), row.getPath());
		assertEquals("1", row.getStatus());
		ListView lv = laidOut(a);
		assertEquals("3\"", ((TextView) lv.getChildAt(1).findViewById(R.id.recorder_time)).getText().toString());
	}

	@Test
	public void historyShowsNewestPageThenOlderOnPull() throws Exception {
		VioceDao dao = new VioceDao(app);
		for (int i = 1; i <= 5; i++) {
			// two of the user's own messages, then three unread ones from the watch
			Vioce v = i <= 2 ? vioce("0", "1", "0", "1") : vioce("1", "1", "1", "1");
			v.setDate("2024-05-01 10:0" + i + ":00");
			v.setPath("p" + i);
			dao.insertVioce(v);
		}
		VoiceChatActivity a = open(3);
		assertPaths(a, "p3", "p4", "p5");
		ListView lv = list(a);
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 600, 0));
		// The clock moves 2499 ms and then exactly one pending main-thread task runs. After that,
		// the older page's rows have been read but not yet added, as the following count of three
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2499));
		// the refresh reads the older page on the screen's worker thread: its rows join the list
		// only on the UI thread, with the notice to the list
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Waits for every thread whose class is nested in VoiceChatActivity, since its class name
		// starts with the activity's. This guarantees the worker's read and its post to the UI
		// thread are done before the count is checked.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(VoiceChatActivity.class.getName())) {
				t.join();
			}
		}
		assertEquals(3, items(a).size());
		// the newest is played while the older page is put on top: it is the one marked heard
		play(a, 3);
		waitUntil(() -> items(a).size() == 5);
		assertPaths(a, "p1", "p2", "p3", "p4", "p5");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// stored() is newest first, so index 0 is p5, the played one, which must turn heard. Index
		// 2 is p3, which stays unread.
		waitUntil(() -> "0".equals(stored().get(0).getIsNew()));
		assertEquals("1", stored().get(2).getIsNew());
		assertDrawnAsTheyAre(a);
	}

	/** Each listed message's row is marked unread exactly when it is the watch's unread one. */
	private static void assertDrawnAsTheyAre(VoiceChatActivity a) {
		ListView lv = laidOut(a);
		List<Vioce> l = items(a);
		for (int i = 0; i < l.size(); i++) {
			Vioce v = l.get(i);
			// Child i+1 is used because child 0 is the header. The path is the failure message,
			// naming the wrong row. The mark is matched as a content description, not as visible
			// text.
			assertEquals(v.getPath(), v.getVtype().equals("1") && v.getIsNew().equals("1"),
					has(lv.getChildAt(i + 1), "未读"));
		}
	}

	private static void assertPaths(VoiceChatActivity a, String... paths) {
		List<String> l = new ArrayList<>();
		for (Vioce v : items(a)) {
			l.add(v.getPath());
		}
		assertEquals(Arrays.asList(paths), l);
	}

	@Test
	public void fetchedMessagesAreListedPlayedAndDeleted() throws Exception {
		VoiceChatActivity a = open(0);
		a.findViewById(R.id.btn_action).performClick();
		// listed on the open screen, as stored
		waitUntil(() -> items(a).size() == 2);
		assertEquals(2, stored().size());
		Set<String> lengths = new HashSet<>();
		for (Vioce v : items(a)) {
			assertEquals(Arrays.asList("1", "1", "1"), Arrays.asList(v.getVtype(), v.getIsNew(), v.getStatus()));
			assertEquals(dir, new File(v.getPath()).getParentFile());
			lengths.add(v.getTimelong());
		}
		assertEquals(new HashSet<>(Arrays.asList("2.0", "3.0")), lengths);
		a.findViewById(R.id.btn_action).performClick();
		waitUntil(() -> "没有数据可加载了".equals(ShadowToast.getTextOfLatestToast()));
		// no reply at all: nothing new, and no crash (the screen's tasks run one after another)
		failCall("GetChat");
		a.findViewById(R.id.btn_action).performClick();
		((ExecutorService) ReflectionHelpers.getStaticField(BaseActivity.class, "EXECUTOR")).submit(() -> 0).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, items(a).size());

		// Row 2 is the second and newest listed message, which is stored()'s first. Playing it
		// turns it heard, while the other stays unread.
		play(a, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> "0".equals(stored().get(0).getIsNew()));
		assertEquals("1", stored().get(1).getIsNew());

		// "delete all" while one plays: its end finds no row
		play(a, 1);
		a.findViewById(R.id.btn_delete).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, stored().size());
		// Deleting all also empties the recorder's folder, not only the table and the list.
		assertEquals(0, dir.listFiles().length);
		assertEquals(0, items(a).size());

		// a new recording after "delete all" is listed and plays on a tap
		hold(a.findViewById(R.id.recorder_button), 2000, amr(), 0);
		assertEquals(1, items(a).size());
		// The playing row shows an AnimationDrawable background on its recorder_anim view.
		View anim = play(a, 1).findViewById(R.id.recorder_anim);
		assertTrue(anim.getBackground() instanceof AnimationDrawable);
	}

	/** Taps the list's row (1 is the first after the header) with its sound ready to play. */
	private static View play(VoiceChatActivity a, int row) {
		// ShadowMediaPlayer needs media info registered for a data source before it can play it. A
		// 500 ms duration with no preparation delay lets the tap's playback start and end within
		// the looper time the tests give.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(items(a).get(row - 1).getPath()),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		ListView lv = laidOut(a);
		// The row index is passed as both position and id, header included, matching the
		// getChildAt index used for the view.
		lv.performItemClick(lv.getChildAt(row), row, row);
		return lv.getChildAt(row);
	}

	@Test
	public void recorderRefusesShortAndCancelledPressesAndMarksFailedSends() throws Exception {
		VoiceChatActivity a = open(0);
		View button = a.findViewById(R.id.recorder_button);
		hold(button, 3000, amr(), -300);
		hold(button, 300, amr(), 0);
		assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dir.listFiles().length);
		assertEquals(0, items(a).size());
		// Robolectric's recorder writes nothing: the service refuses the empty content
		hold(button, 2000, null, 0);
		Vioce failed = items(a).get(0);
		waitUntil(() -> "-1".equals(failed.getStatus()));
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertEquals("-1", stored().get(0).getStatus());
		hold(button, 2000, amr(), 0);
		assertEquals(Arrays.asList("1", "0"), Arrays.asList(failed.getIsVdate(), items(a).get(1).getIsVdate()));
	}

	@Test
	public void adapterGivesEachKindOfRowItsOwnTypeAndLayout() {
		VoiceChatActivity a = open(0);
		List<Vioce> l = new ArrayList<>();
		for (String d : new String[] { "1", "0" }) {
			for (String st : new String[] { "0", "1", "-1" }) {
				l.add(vioce("0", d, "0", st));
			}
			for (String n : new String[] { "0", "1" }) {
				l.add(vioce("1", d, n, "1"));
			}
		}
		VoiceRecorderAdapter ad = new VoiceRecorderAdapter(a, l);
		Set<Integer> types = new HashSet<>();
		for (int i = 0; i < l.size(); i++) {
			Vioce v = l.get(i);
			int t = ad.getItemViewType(i);
			assertTrue(t >= 0 && t < ad.getViewTypeCount());
			types.add(t);
			// With no recycled view, getView inflates a fresh row for its type; the ListView
			// serves only as parent.
			View row = ad.getView(i, null, list(a));
			assertEquals(v.getIsVdate().equals("1"), row.findViewById(R.id.tv_time).getVisibility() == View.VISIBLE);
			assertEquals(v.getVtype().equals("0") && v.getStatus().equals("0"),
					row.findViewById(R.id.iv_seding).getVisibility() == View.VISIBLE);
			assertEquals(v.getVtype().equals("1") && v.getIsNew().equals("1"), has(row, "未读"));
			assertEquals(v.getStatus().equals("-1"), has(row, "发送失败"));
		}
		assertEquals(l.size(), types.size());
	}

	/**
	 * Every test message has length "5", one fixed date and path "p"; only the four flags vary.
	 */
	private static Vioce vioce(String vtype, String isVdate, String isNew, String status) {
		Vioce v = new Vioce(vtype, "5", "2024-05-01 10:00:00", "p");
		v.setIsVdate(isVdate);
		v.setIsNew(isNew);
		v.setStatus(status);
		return v;
	}

	/**
	 * Collects views whose content description contains the text, which is how the unread and
	 * failure marks are found, not by their visible text.
	 */
	private static boolean has(View row, String description) {
		ArrayList<View> out = new ArrayList<>();
		row.findViewsWithText(out, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return !out.isEmpty();
	}

	@Test
	public void daoPagesNewestFirstThreeRowsAPage() {
		VioceDao dao = new VioceDao(app);
		for (int i = 1; i <= 7; i++) {
			Vioce v = vioce(i % 2 == 0 ? "0" : "1", "1", "1", "0");
			v.setDate("2024-05-01 10:00:0" + i);
			v.setPath("p" + i);
			v.setTimelong(i + ".5");
			dao.insertVioce(v);
		}
		List<Vioce> p0 = dao.getVoiceBypage(0);
		List<Vioce> p2 = dao.getVoiceBypage(2);
		assertEquals(Arrays.asList(7, 6, 5), Arrays.asList(p0.get(0).getId(), p0.get(1).getId(), p0.get(2).getId()));
		assertEquals(4, dao.getVoiceBypage(1).get(0).getId());
		assertEquals(1, p2.size());
		assertNull(dao.getVoiceBypage(3));
		Vioce v = p2.get(0);
		assertEquals(Arrays.asList("1", "1.5", "2024-05-01 10:00:01", "p1", "1", "1", "0"), Arrays.asList(v.getVtype(),
				v.getTimelong(), v.getDate(), v.getPath(), v.getIsVdate(), v.getIsNew(), v.getStatus()));
		// upStatus sets status "1" on the row with that date, which is id 6. upIsNew(5) clears
		// isNew on id 5. Reread for ids 7, 6 and 5, this gives statuses 0, 1, 0 and isNew 1, 1, 0.
		dao.upStatus("1", "2024-05-01 10:00:06");
		dao.upIsNew(5);
		p0 = dao.getVoiceBypage(0);
		assertEquals(Arrays.asList("0", "1", "0"), Arrays.asList(p0.get(0).getStatus(), p0.get(1).getStatus(),
				p0.get(2).getStatus()));
		assertEquals(Arrays.asList("1", "1", "0"), Arrays.asList(p0.get(0).getIsNew(), p0.get(1).getIsNew(),
				p0.get(2).getIsNew()));
		dao.deleteAll();
		assertNull(dao.getVoiceBypage(0));
	}
}
