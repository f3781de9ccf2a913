/*
 * Lists alarms fetched from the server, grouped under date headings, and lets the user turn the
 * background PullService poll on or off. onCreate records today's date, then runs findViewById,
 * initData and initView in that order. initData builds the adapter once over dataSource and starts
 * loadAlarmsFromNet, whose callback appends heading and alarm rows and refreshes the list. The
 * action-bar button refreshes and opens the options menu. Its single item starts or stops
 * PullService, flips MyApp.mPushMsgServiceIsRunning and stores the choice under runPushMsgServ in
 * the options preferences.
 */
package com.belradex.android.lhbabycare.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.belradex.android.lhbabycare.MyApp;
import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.adapter.AlarmEntityAdapter;
import com.belradex.android.lhbabycare.config.WsContants;
import com.belradex.android.lhbabycare.entity.TAlarmEntity;
import com.belradex.android.lhbabycare.services.PullService;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.HttpHelper;
import com.belradex.android.lhbabycare.utils.JSONHelper;
import com.belradex.android.lhbabycare.utils.TimeUtils;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AlarmsActivity extends BaseActivity {

	private String today;
	private MyActionBar action_bar;
	private ListView mListView;
	private AlarmEntityAdapter adapter;
	private List<TAlarmEntity> dataSource;
	private List<String> itemTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarms);
		// today must be set before initData, because the load callback compares each alarm's date
		// with it to label the heading.
		today = TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE1);
		findViewById();
		initData();
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {      //用菜单图片的方法可用
		menu.add(Menu.NONE, Menu.FIRST, 0,getString(R.string.turnoff_push)).setIcon(
				R.drawable.icon_push_msg);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		 // The item title follows MyApp.mPushMsgServiceIsRunning, so it offers to turn push off
		 // while the service runs and to turn it on while it does not.
		 MenuItem pushMsgItem=menu.findItem(Menu.FIRST);
		 if(MyApp.mPushMsgServiceIsRunning){
			 pushMsgItem.setTitle(getString(R.string.turnoff_push));
		 }else{
			 pushMsgItem.setTitle(getString(R.string.turnon_push));
		 }
		 
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			// The flag and the saved preference change together, so they agree with the command
			// just sent to PullService.
			if (!MyApp.mPushMsgServiceIsRunning) {
				PullService.actionStart(this);
				MyApp.mPushMsgServiceIsRunning = true;
				SharedPreferences sp = getSharedPreferences("options", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("runPushMsgServ", true);
				editor.commit();
			} else if (MyApp.mPushMsgServiceIsRunning) {
				PullService.actionStop(this);
				MyApp.mPushMsgServiceIsRunning = false;
				SharedPreferences sp = getSharedPreferences("options", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("runPushMsgServ", false);
				editor.commit();
			}
			showMessageShort(R.string.success);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void findViewById() {
		action_bar = (MyActionBar) findViewById(R.id.action_bar);

		action_bar.setActionButtonImage(R.drawable.icon_panel);
		action_bar.setTitleText(R.string.index_alarms, R.color.peter_river);
		action_bar.hideLoadingProgessBar();

		mListView = (ListView) findViewById(R.id.listview);

		View emptyView = findViewById(R.id.empty);
		mListView.setEmptyView(emptyView);
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		// The null check creates the adapter over dataSource only once. Rows are then added to
		// dataSource in place and announced with notifyDataSetChanged.
		if (dataSource == null) {
			itemTitle = new ArrayList<String>();
			dataSource = new ArrayList<TAlarmEntity>();
			adapter = new AlarmEntityAdapter(this, dataSource);
			mListView.setAdapter(adapter);
		}
		loadAlarmsFromNet();
	}

	@Override
	protected void initView() {
		action_bar.bindAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Invalidating first makes onPrepareOptionsMenu run again, so the title matches
				// the current service state.
				invalidateOptionsMenu();
				openOptionsMenu();
			}
		});
	}

	/**
	 * 加载网络最新信息
	 */
	private void loadAlarmsFromNet() {

		action_bar.showLoadingProgessBar();
		
		doAsync(
				new Callable<String>() {

					@Override
					public String call() throws Exception {
						return HttpHelper
								.getJsonStringNoCookie(
										WsContants.WS_URL + "/",
										WsContants.GET_ALARMS,
										MyApp.mRequestParam);
					}
				},
				new Callback<String>() {

					@Override
					public void onCallback(String pCallbackValue) {
						action_bar.hideLoadingProgessBar();
						// A null response leaves the list as it is; the progress bar is hidden
						// either way.
						if(pCallbackValue!=null){
							List<TAlarmEntity> beans = new ArrayList<TAlarmEntity>();
							try {
								beans = JSONHelper.parseCollection(pCallbackValue,
										ArrayList.class, TAlarmEntity.class);
								
								// Entries are walked from last to first. Each gpsTime is split at
								// the space into date and time, and a date not yet in itemTitle
								// gets a heading row first, which shows the today string when the
								// date equals today. For example, if the last two entries share
								// date D and the one before has date E, the rows are heading D,
								// two alarms, heading E, one alarm.
								for(int i=beans.size()-1;i>=0;i--){
									String[] gpsTime = beans.get(i).getGpsTime()
											.split(" ");
									TAlarmEntity titleEntity;
									if(!itemTitle.contains(gpsTime[0])){
										titleEntity = new TAlarmEntity();
										itemTitle.add(gpsTime[0]);
										if(gpsTime[0].equals(today)){
											titleEntity.setDate(getString(R.string.today));
										}else{
											titleEntity.setDate(gpsTime[0]);
										}
										dataSource.add(titleEntity);
									}
									// Alarm rows carry only the time part and the alarm text;
									// heading rows carry only the date.
									titleEntity = new TAlarmEntity();
									// gpsTime[1] needs a space in the value; without one it throws
									// and the loop ends in the catch.
									titleEntity.setGpsTime(gpsTime[1]);
									titleEntity.setAlarmStr(beans.get(i).getAlarmStr());
									dataSource.add(titleEntity);
								}
								adapter.notifyDataSetChanged();
								
							} catch (Exception e) {
								// the rows read before the fault are shown
								adapter.notifyDataSetChanged();
							}
						
						}
					}

				});

	}

}
