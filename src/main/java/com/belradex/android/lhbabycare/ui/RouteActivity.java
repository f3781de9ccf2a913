/*
 * Lists the device's route records for a time range and lets the user replay a route or delete it.
 * onCreate loads the last three days through searchRouteRecord. The action-bar search button opens
 * a popup with start and end buttons, which default to the last 24 hours and can be changed with a
 * date-wheel dialog. Its OK button runs the same search with the chosen text. Tapping a list row
 * opens a dialog that leads to routeReplay or do_delete. Both act on the row's position in
 * mRouteRecords, the list the adapter shares.
 */
package com.belradex.android.lhbabycare.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.adapter.RouteEntityAdapter;
import com.belradex.android.lhbabycare.entity.RouteEntity;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.JSONHelper;
import com.belradex.android.lhbabycare.utils.TimeUtils;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.CustomDialog;
import com.belradex.android.lhbabycare.view.MyActionBar;
import com.belradex.android.lhbabycare.view.datepicker.WheelMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class RouteActivity extends BaseActivity {

	private PopupWindow search_popwindow;
	private Button btn_select_starttime;
	private Button btn_select_endtime;
	private Button btn_search_ok;
	private ListView mListView;
	private View emptyView;
	private RouteEntityAdapter adapter;
	private MyActionBar action_bar;
	/**
	 * Set by do_delete to the row being deleted.
	 */
	private int currentSelectedIndex = -1;
	
	/**
	 * The adapter wraps this same list object, so it is changed in place (clear, addAll, remove).
	 * Assigning a new list here would leave the adapter showing the old one.
	 */
	private List<RouteEntity> mRouteRecords = null;
	protected WheelMain datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);

		// findViewById must run before initData, because searchRouteRecord uses action_bar and
		// adapter right away.
		findViewById();
		initData();
		initView();
	}

	@Override
	protected void findViewById() {
		action_bar = (MyActionBar) findViewById(R.id.action_bar);
		action_bar.setActionButtonImage(R.drawable.icon_search);
		action_bar.setTitleText(R.string.index_route,R.color.white);
		mListView = (ListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.empty);
		mRouteRecords = new ArrayList<RouteEntity>();
		adapter = new RouteEntityAdapter(this, mRouteRecords);
		mListView.setAdapter(adapter);
		mListView.setEmptyView(emptyView);
	}

	/**
	 * Default range is three days back from now: daySpan is 24*60*60*1000 = 86,400,000 ms, so
	 * start = now - 259,200,000 ms. Both ends are formatted as strings for the web service.
	 */
	private void initData() {// 初始化默认数据
		long l = TimeUtils.getCurrentTimeInLong();
		long daySpan = 24 * 60 * 60 * 1000;
		long start = l - 3 * daySpan;// 前三天
		String starttime = TimeUtils.getTime(start,
				TimeUtils.DEFAULT_DATE_FORMAT);// 格式化开始时间：当前时间的前三天
		String endtime = TimeUtils.getCurrentTimeInString();// 格式化结束时间:系统当前时间
		searchRouteRecord(starttime, endtime);
	}

	private void searchRouteRecord(final String starttime, final String endtime) {
		// The spinner is shown on the UI thread before the call and hidden in the callback when
		// the result arrives.
		action_bar.showLoadingProgessBar();
		doAsync(new Callable<String>() {

			@Override
			public String call() throws Exception {
				return WsHelper.getRouteRecords(starttime, endtime);
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				action_bar.hideLoadingProgessBar();
				if (mRouteRecords == null) {
					mRouteRecords = new ArrayList<RouteEntity>();
				}
				// If parsing gives null (for example on a bad or empty response), the old rows
				// stay and only the spinner is hidden. Otherwise the list is cleared and refilled.
				// The response is parsed twice, once to test and once to copy.
				if (JSONHelper.parseCollection(pCallbackValue, ArrayList.class,
						RouteEntity.class) != null) {
					mRouteRecords.clear();
					mRouteRecords.addAll(JSONHelper.parseCollection(
							pCallbackValue, ArrayList.class, RouteEntity.class));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void initView() {
		action_bar.bindAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a new popup, which also rebinds the three button fields to that
				// popup's buttons.
				search_popwindow = makePopupWindow(RouteActivity.this);
				// Makes the popup's own background fully transparent (alpha 0 of 255), so only the
				// inflated layout shows.
				search_popwindow.getBackground().setAlpha(0);
				search_popwindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT,
						60, 95);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The last two arguments are passed to CustomDialog as 250 and 150. The three
				// buttons each dismiss the dialog before acting.
				final CustomDialog dialog = new CustomDialog(RouteActivity.this,
						R.layout.route_dialog, R.style.Dialog_Fullscreen, 250,
						150);
				dialog.findViewById(R.id.dialog_button_replay)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								routeReplay(position);//轨迹回放
							}
						});

				dialog.findViewById(R.id.dialog_button_delete).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						do_delete(position);
					}
				});
				
				dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}

			
		});

	}
    /**
     * 轨迹回放
     * @param position
     */
	@SuppressLint("NewApi")
	private void routeReplay(final int position) {
		Intent intent = new Intent(RouteActivity.this,
				RouteReplayActivity.class);
		Bundle bundle = new Bundle();
		// The route is passed as the raw coordinates string. A null or empty value does nothing,
		// and no screen opens.
		String routeStr = mRouteRecords.get(position).getCoordinates();
		if (routeStr == null||routeStr.isEmpty()) {
			return;
		}

		bundle.putString("route", routeStr);
		// The string is nested in a Bundle under "routeReplay", not stored as a direct extra.
		intent.putExtra("routeReplay", bundle);
		startActivity(intent);
	}
	
    /**
     * 删除轨迹记录
     * @param index
     */
	private void do_delete(final int index) {
		currentSelectedIndex = index;
		// Nothing is deleted until the user confirms. The positive button sends the record's start
		// and end times to the service, and the row is identified by those times.
		AlertDialog.Builder dialog = new AlertDialog.Builder(RouteActivity.this)
				.setTitle(R.string.sure2_delete)
				.setIcon(R.drawable.icon_warning).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						action_bar.showProcessingProgessBar();
						doAsync(new Callable<String>() {

							@Override
							public String call() throws Exception {
								// Reads the record at index on the worker thread, using the
								// position from when the row was tapped.
								return WsHelper.deleteRouteRecord(mRouteRecords.get(index).getStartTime(), 
										mRouteRecords.get(index).getEndTime());
							}
						}, new Callback<String>() {

							@Override
							public void onCallback(String pCallbackValue) {
								action_bar.hideProcessingProgessBar();
								// A null reply shows the generic failure text. Any other reply is
								// shown as it is. Only a reply equal to the fixed success string
								// also removes the row and refreshes the list.
								if (pCallbackValue!= null) {
									if ("\u027e\ufffd\ufffd\u0279\ufffd".equals(pCallbackValue)) {
										mRouteRecords.remove(index);
										adapter.notifyDataSetChanged();
									    showMessageShort(pCallbackValue);	
									}else{
									    showMessageShort(pCallbackValue);	
									}
								}else{
									showMessageShort(R.string.failure);
								}
							}
						});
						// Dismisses the confirm dialog at once, while the delete call is still
						// running.
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
		
				

	}
    /**
     * 搜索选框
     * @param context
     * @return
     */
	public PopupWindow makePopupWindow(final Context context) {
		// The popup is focusable and accepts outside touches, so tapping outside closes it. Its
		// size wraps the inflated layout.
		final PopupWindow popupWindow = new PopupWindow(context);
		View content = LayoutInflater.from(this).inflate(
				R.layout.popup_window, null, false);
		popupWindow.setContentView(content);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		btn_select_starttime = (Button) content
				.findViewById(R.id.btn_select_starttime);
		btn_select_starttime.setOnClickListener(popwindow_btnClickListener);

		btn_select_endtime = (Button) content
				.findViewById(R.id.btn_select_endtime);
		btn_select_endtime.setOnClickListener(popwindow_btnClickListener);

		btn_search_ok = (Button) content.findViewById(R.id.btn_search_ok);
		btn_search_ok.setOnClickListener(popwindow_btnClickListener);

		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Must run after the start and end button fields are bound, because it writes their text.
		initDefaultDate();
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	/**
	 * Popup defaults cover one day: start = now - 86,400,000 ms and end = now, both as "yyyy-MM-dd
	 * HH:mm". If anything throws, the buttons keep the layout's text.
	 */
	private void initDefaultDate() {// 初始化默认数据
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINESE);
			String endtime = TimeUtils.getCurrentTimeInString(sdf);
			long l = TimeUtils.getCurrentTimeInLong();
			long daySpan = 24 * 60 * 60 * 1000;
			long start = l - daySpan;
			String starttime = TimeUtils.getTime(start, sdf);
			btn_select_starttime.setText(starttime);
			btn_select_endtime.setText(endtime);
		} catch (Exception e) {
		}

	}

	/**
	 * Serves all three popup buttons. Start and end open a date wheel; any other id (the OK
	 * button) runs the search.
	 */
	private View.OnClickListener popwindow_btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			if (v.getId() == R.id.btn_select_starttime
					|| v.getId() == R.id.btn_select_endtime) {//选择开始、结束时间
			    // A new WheelMain is made for each dialog. The captured view v tells the positive
			    // button which field receives datePicker.getTime().
			    datePicker = new WheelMain(RouteActivity.this,true);
				new AlertDialog.Builder(RouteActivity.this)
						.setTitle(R.string.pickTime).setView(datePicker.getView())
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (v.getId() == R.id.btn_select_starttime) {
											btn_select_starttime.setText(datePicker.getTime());
										} else if (v.getId() == R.id.btn_select_endtime) {
											btn_select_endtime.setText(datePicker.getTime());
										}
									}
								}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
																	
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
			} else {
				// The search uses the buttons' current text as it is, either the defaults or the
				// picked times.
				String starttime = btn_select_starttime.getText().toString();
				String endtime = btn_select_endtime.getText().toString();
				search_popwindow.dismiss();
				searchRouteRecord(starttime, endtime);
			}
		}
	};

}
