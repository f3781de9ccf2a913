/*
 * Paged list of days that have recorded tracks, backed by mDays and drawn by TrackDayAdapter as
 * date and label rows. loadPage fetches one page through doAsync. Its callback replaces or extends
 * mDays, advances pageNum and stops the list's refresh and load-more indicators. onRefresh and
 * onLoadMore both go through loadPage, and the loading flag keeps at most one fetch running. A
 * long press opens a dialog whose OK sends the new label; on a non-error reply the label is
 * written into the row.
 */
package com.belradex.android.lhbabycare.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.belradex.android.lhbabycare.MyApp;
import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.entity.HistoricalTrackEntity;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.JSONHelper;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyActionBar;
import com.belradex.android.lhbabycare.view.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * 历史轨迹: the days that have tracks, one page of GetTrajectoryLocationDay after another (pages
 * count from 1). Tapping a day opens TrackReplayActivity; a long press edits the day's label.
 */
public class HistoricalTrackActivity extends BaseActivity implements XListView.IXListViewListener {

	private MyActionBar action_bar;
	private XListView mListView;
	private TrackDayAdapter adapter;
	/**
	 * Only loadPage's callback replaces or extends this list; the adapter and dayAt read it.
	 */
	private List<HistoricalTrackEntity> mDays = new ArrayList<HistoricalTrackEntity>();
	/**
	 * Last page that gave rows; 0 before the first one.
	 */
	private int pageNum = 0;
	/**
	 * True from the start of loadPage until its callback. While it is set, onRefresh and
	 * onLoadMore only stop the list's indicators, so a pull during a fetch starts no second
	 * request.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historical_track);
		findViewById();
		initView();
		// Shows the bar that loadPage's callback hides; initView hides it, so this call must come
		// after initView.
		action_bar.showLoadingProgessBar();
		// Pages start at 1; pageNum stays 0 until a page returns rows.
		loadPage(1);
	}

	@Override
	protected void findViewById() {
		action_bar = (MyActionBar) findViewById(R.id.action_bar);
		mListView = (XListView) findViewById(R.id.track_list);
	}

	@Override
	protected void initView() {
		action_bar.setTitleText(R.string.screens_track_title, R.color.white);
		action_bar.hideActionButton();
		action_bar.hideLoadingProgessBar();

		adapter = new TrackDayAdapter();
		mListView.setAdapter(adapter);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		// The header shows when the list was last refreshed, in MM-dd HH:mm form.
		mListView.setRefreshTime(getTime());

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list header takes position 0, so rows run one ahead of mDays.
				HistoricalTrackEntity day = dayAt(position - 1);
				// Header and footer positions fall outside mDays, so dayAt returns null and the
				// tap is ignored.
				if (day == null) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("date", day.getMDate());
				Intent intent = new Intent(HistoricalTrackActivity.this, TrackReplayActivity.class);
				// The date travels inside a Bundle under "trackReplay" rather than as a direct
				// extra, so the replay screen has to read that bundle to get it.
				intent.putExtra("trackReplay", bundle);
				startActivity(intent);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				HistoricalTrackEntity day = dayAt(position - 1);
				if (day == null) {
					// Returning false leaves a long press on the header or footer unconsumed.
					return false;
				}
				editLabel(day);
				return true;
			}
		});
	}

	private HistoricalTrackEntity dayAt(int index) {
		// The bounds check covers both the header offset, where index is -1, and the footer, where
		// index equals the size.
		return (index >= 0 && index < mDays.size()) ? mDays.get(index) : null;
	}

	/**
	 * Page 1 replaces the rows (first load and pull-to-refresh); a later page is appended. An empty
	 * later page keeps pageNum, so the next load-more asks for the same page again.
	 */
	private void loadPage(final int page) {
		loading = true;
		doAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return WsHelper.getTrajectoryLocationDay(MyApp.mCurrentTsn, String.valueOf(page));
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				loading = false;
				action_bar.hideLoadingProgessBar();
				// onLoad runs on every outcome, so the pull and load-more indicators always stop,
				// even after a network error.
				onLoad();
				if (pCallbackValue == null) {
					showMessageShort(R.string.network_disconnected);
					return;
				}
				if ("ConnectTimeout".equals(pCallbackValue)) {
					showMessageShort(R.string.ConnectTimeout);
					return;
				}
				if ("SocketTimeout".equals(pCallbackValue)) {
					showMessageShort(R.string.SocketTimeout);
					return;
				}
				List<HistoricalTrackEntity> days = JSONHelper.parseCollection(pCallbackValue,
						ArrayList.class, HistoricalTrackEntity.class);
				// A reply that is no JSON array counts as an empty page but leaves the rows as they are.
				if (days != null && page == 1) {
					mDays.clear();
				}
				if (days == null || days.isEmpty()) {
					// Page 1 empty shows "no data". With pageNum 3, an empty page 4 shows "no
					// more" and pageNum stays 3.
					showMessageShort(page == 1 ? R.string.no_data : R.string.screens_track_no_more);
				} else {
					mDays.addAll(days);
					// Set only when rows came back, so load-more retries the same page after an
					// empty or failed fetch.
					pageNum = page;
				}
				// Runs on every parsed reply, including an empty one, so a cleared list redraws.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void editLabel(final HistoricalTrackEntity day) {
		final EditText edtLabel = new EditText(this);
		edtLabel.setSingleLine(true);
		// An existing label prefills the field; a null label leaves it empty.
		if (day.getMLable() != null) {
			edtLabel.setText(day.getMLable());
		}
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.screens_track_edit_label) + " " + day.getMDate())
				.setView(edtLabel)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The label is sent as typed, and an empty one is sent too.
						sendLabel(day, edtLabel.getText().toString());
					}
				})
				.setNegativeButton(R.string.cancel, null).show();
	}

	private void sendLabel(final HistoricalTrackEntity day, final String label) {
		action_bar.showProcessingProgessBar();
		doAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Only the date and the label are passed, with no device number, unlike
				// getTrajectoryLocationDay.
				return WsHelper.setLable(day.getMDate(), label);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				action_bar.hideProcessingProgessBar();
				if (pCallbackValue == null) {
					showMessageShort(R.string.network_disconnected);
				} else if ("ConnectTimeout".equals(pCallbackValue)) {
					showMessageShort(R.string.ConnectTimeout);
				} else if ("SocketTimeout".equals(pCallbackValue)) {
					showMessageShort(R.string.SocketTimeout);
				} else {
					// Any other reply means the service took the label; it is shown as it comes.
					day.setMLable(label);
					adapter.notifyDataSetChanged();
					showMessageShort(pCallbackValue);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// A pull during a running fetch only stops the indicator; the running fetch's result is
		// what the list shows.
		if (loading) {
			onLoad();
			return;
		}
		loadPage(1);
	}

	@Override
	public void onLoadMore() {
		if (loading) {
			onLoad();
			return;
		}
		// Asks for the page after the last one that returned rows; after an empty first load,
		// pageNum is still 0, so page 1 is requested again.
		loadPage(pageNum + 1);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Locale.CHINA fixes the format conventions regardless of the device locale.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	class TrackDayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only days; the list's header and footer sit outside these positions.
			return mDays.size();
		}

		@Override
		public Object getItem(int position) {
			return mDays.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(HistoricalTrackActivity.this).inflate(
						R.layout.item_historical_track, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvDate = (TextView) convertView.findViewById(R.id.track_item_date);
				viewHolder.tvLabel = (TextView) convertView.findViewById(R.id.track_item_label);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HistoricalTrackEntity day = mDays.get(position);
			viewHolder.tvDate.setText(day.getMDate());
			// A null label shows as empty text, so a recycled row never keeps another day's label.
			viewHolder.tvLabel.setText(day.getMLable() == null ? "" : day.getMLable());
			return convertView;
		}

		class ViewHolder {
			TextView tvDate, tvLabel;
		}
	}

}
