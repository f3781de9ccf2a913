/*
 * Exercises the family-number list, the add-person screen with its contacts picker, and the
 * mute-period list and editor. Each check looks both at what the screens show and at what
 * SettingsTest.get then returns from the server. The helpers read the row texts of a ListView and
 * send a finger swipe that exposes a row's menu. They then tap one menu item and collect its toast
 * through SettingsTest.toastAfter. Contacts is registered under the contacts authority so that a
 * picked contact resolves to one fixed name and number.
 */
package com.belradex.android.lhbabycare;

import static com.belradex.android.lhbabycare.SettingsTest.get;
import static com.belradex.android.lhbabycare.SettingsTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belradex.android.lhbabycare.ui.AddMuteActivity;
import com.belradex.android.lhbabycare.ui.AddPerson;
import com.belradex.android.lhbabycare.ui.SetMuteActivity;
import com.belradex.android.lhbabycare.ui.SetPersonNumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PeopleMuteTest extends WatchTestBase {

	/** The texts of a list's shown rows, "a|b|". */
	private static String rows(ListView list, int id) {
		// Only children currently laid out are read, so rows off screen are left out; each row is
		// followed by '|', so an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append('|');
		}
		return sb.toString();
	}

	private static void touch(ListView list, int action, long down, float x, float y) {
		// All events of one gesture share the down time passed in, while each event's own time is
		// the current uptime.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Swipes a row to the left with a finger, then taps its menu item (0 置顶, 1 delete). */
	private static String swipeAndTap(ListView list, int row, int item) {
		// The finger starts 20 px inside the right edge and moves left in five steps of a sixth of
		// the width; with w = 600 it goes 580, 480, 380, 280, 180, 80 and lifts at 80.
		float w = list.getWidth();
		float y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, t, w - 20, y);
		for (int i = 1; i <= 5; i++) {
			touch(list, MotionEvent.ACTION_MOVE, t, w - 20 - i * w / 6, y);
		}
		touch(list, MotionEvent.ACTION_UP, t, w - 20 - w * 5 / 6, y);
		// Two menu items of 90 dp each are taken to sit at the right edge; x is the centre of the
		// chosen one, w - 1.5 item widths for item 0 and w - 0.5 for item 1 (w - 45 at density 1).
		float itemWidth = 90 * list.getResources().getDisplayMetrics().density;
		float x = w - itemWidth * (2 - item) + itemWidth / 2;
		// The tap is a gesture of its own with a new down time, and the toast it raises is the
		// result.
		return toastAfter(() -> {
			long d = SystemClock.uptimeMillis();
			touch(list, MotionEvent.ACTION_DOWN, d, x, y);
			touch(list, MotionEvent.ACTION_UP, d, x, y);
		});
	}

	@Test
	public void findPersonNumbersPinDeleteAdd() {
		signIn();
		ActivityController<SetPersonNumActivity> c = Robolectric.buildActivity(SetPersonNumActivity.class).setup();
		ListView list = c.get().findViewById(R.id.sml_consultation);
		// Rows come from an asynchronous load; three is the size of the account's starting phone
		// book.
		waitUntil(() -> list.getChildCount() == 3);
		assertEquals("爸爸|妈妈|奶奶|", rows(list, R.id.tv_person));
		assertEquals("13800138002|13800138003|13800138004|", rows(list, R.id.tv_peson_num));

		// Pinning the third row moves 奶奶 to the top both on screen and in the phone book the
		// server returns.
		assertEquals("置顶成功", swipeAndTap(list, 2, 0));
		waitUntil(() -> "奶奶|爸爸|妈妈|".equals(rows(list, R.id.tv_person)));
		assertEquals("奶奶-13800138004,爸爸-13800138002,妈妈-13800138003", get("GetPhoneBook"));
		// After the pin, row 1 is 爸爸, whose removal shows in both the list and the server's phone
		// book.
		assertEquals("删除成功", swipeAndTap(list, 1, 1));
		waitUntil(() -> "奶奶|妈妈|".equals(rows(list, R.id.tv_person)));
		assertEquals("奶奶-13800138004,妈妈-13800138003", get("GetPhoneBook"));

		c.get().findViewById(R.id.btn_action).performClick();
		Intent toAdd = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(AddPerson.class.getName(), toAdd.getComponent().getClassName());
		AddPerson add = Robolectric.buildActivity(AddPerson.class, toAdd).setup().get();
		((TextView) add.findViewById(R.id.tv_name)).setText("外婆");
		((TextView) add.findViewById(R.id.tv_phone)).setText("13800138005");
		assertEquals("添加成功", toastAfter(() -> add.findViewById(R.id.btn_action).performClick()));
		// The pause and resume cycle is what brings the newly added person into the list.
		c.pause().resume();
		waitUntil(() -> "奶奶|妈妈|外婆|".equals(rows(list, R.id.tv_person)));
	}

	@Test
	public void addPersonChecksFieldsAndPicksFromContacts() {
		signIn();
		// Registers Contacts under ContactsContract.AUTHORITY so the app's contact queries reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AddPerson add = Robolectric.buildActivity(AddPerson.class).setup().get();
		TextView name = add.findViewById(R.id.tv_name);
		TextView phone = add.findViewById(R.id.tv_phone);
		// The name is checked before the number: an empty form reports the name, a form with only
		// a name reports the number.
		assertEquals("姓名不能为空", toastAfter(() -> add.findViewById(R.id.btn_action).performClick()));
		name.setText("外公");
		assertEquals("号码不能为空", toastAfter(() -> add.findViewById(R.id.btn_action).performClick()));
		// The name is cleared again so the contact pick below must be what fills it.
		name.setText("");

		add.findViewById(R.id.btn_add).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Contact 7's URI is delivered as the picker's result, with RESULT_OK.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("外公", name.getText().toString());
		assertEquals("13800138006", phone.getText().toString());
		assertEquals("添加成功", toastAfter(() -> add.findViewById(R.id.btn_action).performClick()));
		assertTrue(get("GetPhoneBook").endsWith(",外公-13800138006"));
	}

	/** The phone's contacts: one person, id 7, with one number. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A query on contact 7's URI yields its id and display name; any other query yields a
			// data1 column that holds the one number only for a phone lookup whose selection is
			// exactly "contact_id = 7", and is empty otherwise.
			if (uri.getPath().startsWith("/contacts/7")) {
				MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name"});
				c.addRow(new Object[] {7, "外公"});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {"data1"});
			if (uri.getPath().startsWith("/data/phones") && "contact_id = 7".equals(selection)) {
				c.addRow(new Object[] {"13800138006"});
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void mutePeriodShownAndAdded() {
		signIn();
		ActivityController<SetMuteActivity> c = Robolectric.buildActivity(SetMuteActivity.class).setup();
		SetMuteActivity mute = c.get();
		ListView list = mute.findViewById(R.id.lv_mute);
		// The account starts with one mute period, enabled, Monday to Friday.
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("静音时段：08:00-11:30|", rows(list, R.id.tv_time));
		assertEquals("周期： 周一 周二 周三 周四 周五|", rows(list, R.id.tv_week));
		assertTrue(((CompoundButton) mute.findViewById(R.id.tgl_mute)).isChecked());

		mute.findViewById(R.id.btn_action).performClick();
		Intent toAdd = shadowOf(mute).getNextStartedActivity();
		assertEquals(AddMuteActivity.class.getName(), toAdd.getComponent().getClassName());
		// The list screen is stopped while the editor is in front, so the later restart and resume
		// replay a return to it.
		c.pause().stop();
		AddMuteActivity add = Robolectric.buildActivity(AddMuteActivity.class, toAdd).setup().get();
		// Saving with no weekday chosen is refused with screens_week_empty and leaves GetMute as
		// it was.
		assertEquals(add.getString(R.string.screens_week_empty),
				toastAfter(() -> add.findViewById(R.id.mute_btn_ok).performClick()));
		assertEquals("1,08:00-11:30,12345", get("GetMute"));
		TimePicker start = add.findViewById(R.id.mute_time_start);
		TimePicker end = add.findViewById(R.id.mute_time_end);
		// An end time earlier than the start, 21:00 to 06:30, is accepted and stored as given.
		start.setHour(21);
		start.setMinute(0);
		end.setHour(6);
		end.setMinute(30);
		ViewGroup week = add.findViewById(R.id.mute_week);
		// Week children 5 and 6 are Saturday and Sunday, stored as days 6 and 7 in "67".
		week.getChildAt(5).performClick();
		week.getChildAt(6).performClick();
		assertEquals("设置成功", toastAfter(() -> add.findViewById(R.id.mute_btn_ok).performClick()));
		assertTrue(add.isFinishing());
		assertEquals("1,21:00-06:30,67", get("GetMute"));

		// back on the screen the user left, the new period is listed
		c.restart().resume();
		waitUntil(() -> rows(list, R.id.tv_time).equals("静音时段：21:00-06:30|"));
		assertEquals("周期： 周六 周日|", rows(list, R.id.tv_week));
	}
}
