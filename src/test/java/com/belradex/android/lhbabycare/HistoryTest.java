/*
 * Checks the day list of HistoricalTrackActivity: rows by date, opening a day's replay, labelling
 * a day through a long-press dialog, and how load-more and refresh change the rows. open returns
 * once the adapter has more than two entries, which with the header at position 0 means at least
 * two days. row renders one row straight from the adapter to read a text view.
 */
package com.belradex.android.lhbabycare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belradex.android.lhbabycare.ui.HistoricalTrackActivity;
import com.belradex.android.lhbabycare.ui.TrackReplayActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.widget.XListView;

import java.time.LocalDateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends WatchTestBase {

	private static HistoricalTrackActivity open() {
		signIn();
		HistoricalTrackActivity a = Robolectric.buildActivity(HistoricalTrackActivity.class).setup().get();
		ListView list = a.findViewById(R.id.track_list);
		waitUntil(() -> list.getAdapter().getCount() > 2);
		return a;
	}

	/** The text of a row's view (position counts the list header). */
	private static String row(ListView list, int position, int id) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void daysListedOpenedAndLabelled() {
		HistoricalTrackActivity a = open();
		ListView list = a.findViewById(R.id.track_list);
		// Both dates are taken from five minutes ago, so near midnight the expected days shift
		// together.
		String today = LocalDateTime.now().minusMinutes(5).toLocalDate().toString();
		String before = LocalDateTime.now().minusMinutes(5).toLocalDate().minusDays(1).toString();
		assertEquals(today, row(list, 1, R.id.track_item_date));
		assertEquals(before, row(list, 2, R.id.track_item_date));
		assertEquals("", row(list, 2, R.id.track_item_label));

		// Position 2 opens TrackReplayActivity with that day under "date" in the "trackReplay"
		// bundle.
		list.performItemClick(null, 2, 2);
		Intent replay = shadowOf(a).getNextStartedActivity();
		assertEquals(TrackReplayActivity.class.getName(), replay.getComponent().getClassName());
		assertEquals(before, replay.getBundleExtra("trackReplay").getString("date"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("去公园");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "去公园".equals(row(list, 2, R.id.track_item_label)));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", row(list, 1, R.id.track_item_label));

		// A fresh screen shows the label again, so it came back from the service.
		HistoricalTrackActivity again = open();
		assertEquals("去公园", row(again.findViewById(R.id.track_list), 2, R.id.track_item_label));
	}

	@Test
	public void loadMoreKeepsRowsAndRefreshReplacesThem() {
		HistoricalTrackActivity a = open();
		XListView list = a.findViewById(R.id.track_list);
		int rows = list.getAdapter().getCount();
		ShadowToast.reset();
		// The last adapter position is the footer; clicking it asks for more days, and with none
		// left the count stays and the no-more toast shows.
		list.getAdapter().getView(rows - 1, null, list).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.screens_track_no_more),
				ShadowToast.getTextOfLatestToast());
		assertEquals(rows, list.getAdapter().getCount());

		// A label set directly through WsHelper shows after onRefresh while the count stays the
		// same, so refresh replaces the rows rather than appending.
		WsHelper.setLable(row(list, 1, R.id.track_item_date), "上学");
		a.onRefresh();
		waitUntil(() -> "上学".equals(row(list, 1, R.id.track_item_label)));
		assertEquals(rows, list.getAdapter().getCount());
	}
}
