/*
 * Polls the server for new messages on a repeating wake-up alarm, every 1000 ms, and shows each
 * non-empty batch as one notification titled with the chat_msg strings. actionStart and actionStop
 * send ACTION_START or ACTION_STOP to onStartCommand. ACTION_START arms the alarm, which sends
 * ACTION_KEEPPULL back here, and each tick starts a PullMsgTask thread. That thread queries
 * GET_ALARM4M_NEW with MyApp.mRequestParam, calls notifyUser, then reports the received IDs
 * through getPostAndroidAlarm. Its PendingIntents name this class, so its alarm is separate from
 * PullService's even though the action strings are equal.
 */
package com.belradex.android.lhbabycare.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belradex.android.lhbabycare.MyApp;
import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.config.WsContants;
import com.belradex.android.lhbabycare.entity.TAlarmEntity;
import com.belradex.android.lhbabycare.ui.AlarmsActivity;
import com.belradex.android.lhbabycare.utils.HttpHelper;
import com.belradex.android.lhbabycare.utils.JSONHelper;
import com.belradex.android.lhbabycare.utils.WsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PullServiceForChat extends Service {
	private static final String ACTION_START = "StartPullService";
	private static final String ACTION_STOP  = "StopPullService";
	private static final String ACTION_KEEPPULL  = "Pull";
	
	
	/**
	 * 系統守護時間
	 */
	private static final long KEEP_ALIVE_INTERVAL = 1000 * 1;
	
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Returning null means the service cannot be bound; it is driven only by intents that start
	 * it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Unknown actions do nothing. On ACTION_STOP the alarm is cancelled before stopSelf, because
	 * otherwise the next tick would start the service again.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);//这里不需要我们处理
		if (intent.getAction().equals(ACTION_STOP)) {
			stopPull();
			stopSelf();
		} else if (intent.getAction().equals(ACTION_START)) {
			startPull();
		} else if (intent.getAction().equals(ACTION_KEEPPULL)) {
			pullMessage();
		}
		// if we were killed , restart
       return Service.START_REDELIVER_INTENT;
	}
	
	/**
	 * No poll runs while MyApp.mRequestParam is null; otherwise every tick starts its own thread.
	 */
	private void pullMessage(){
		if(MyApp.mRequestParam!=null){
			new PullMsgTask().start();
		}
	}
	
	/**
	 * A null response ends the run. A parse exception is swallowed and leaves beans empty, so
	 * nothing is shown or reported.
	 */
	class PullMsgTask extends Thread{
		@Override
		public void run() {
			String jsonArrayString = HttpHelper
					.getJsonStringNoCookie(WsContants.WS_URL + "/", WsContants.GET_ALARM4M_NEW, MyApp.mRequestParam);
			if (jsonArrayString != null) {
				List<TAlarmEntity> beans = new ArrayList<TAlarmEntity>();
				try {
					beans = JSONHelper.parseCollection(jsonArrayString,
							ArrayList.class, TAlarmEntity.class);
				} catch (Exception e) {
				}
				if (beans != null && beans.size() > 0) {
					//查询到消息后立即通知并且更新服务器信息，
					notifyUser(beans);
					getPostAndroidAlarm(beans);
				}
			}
		};
	};
	
	/**
	 * 服务器消息通知用户
	 */
	private void notifyUser(List<TAlarmEntity> alarms) {
		NotificationManager notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Three messages give chat_msg1 + "3" + chat_msg2 as the title. The body is the first
		// entry's alarm text, and a tap opens AlarmsActivity.
		String title = getString(R.string.chat_msg1)+alarms.size()+getString(R.string.chat_msg2);
		String alarmStr = alarms.get(0).getAlarmStr();
		
		Intent notificationIntent = new Intent(getApplicationContext(),
				AlarmsActivity.class);
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(
				getApplicationContext());
		nBuilder.setTicker(title);
		nBuilder.setAutoCancel(true);
		nBuilder.setContentIntent(contentIntent);
		nBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
		nBuilder.setContentTitle(title);
		nBuilder.setContentText(alarmStr);
		nBuilder.setSmallIcon(R.drawable.ic_launcher);

		// PullService also posts with id 0 through the same NotificationManager, so a batch from
		// either service replaces the other's notification.
		notificationManager.notify(0, nBuilder.build());
	}
	
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The first fire comes one interval after now, 1000 * 1 = 1000 ms, and then every 1000 ms with
     * RTC_WAKEUP. Re-arming with an equal PendingIntent replaces the alarm.
     */
    private void startPull(){
    	Intent i = new Intent();
		i.setClass(this, PullServiceForChat.class);
		i.setAction(ACTION_KEEPPULL);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, pi);// 多长时间启动一次服务
    }
    
	/**
	 * Must match startPull in class, action and request code 0, or cancel finds no alarm to
	 * remove.
	 */
	private void stopPull(){
		Intent i = new Intent();
        i.setClass(this, PullServiceForChat.class);
        i.setAction(ACTION_KEEPPULL);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
	}
	
	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, PullServiceForChat.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, PullServiceForChat.class);
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}
	/**
	 * 向服务器提交接收过的消息
	 * */
	private static void getPostAndroidAlarm(List<TAlarmEntity> beans){
		// Each ID gets a trailing comma, so IDs 5 and 9 are sent as "5,9,".
		StringBuilder alarmIDS = new StringBuilder();
		for (int i = 0,j=beans.size(); i <j; i++) {
			alarmIDS.append(beans.get(i).getID());
			alarmIDS.append(",");// 固定以半角逗号做分隔符
		}
		// 本线程自己的参数表：共用的 WsUtils.REQUEST_PARAMS 可能正被其他线程填写
		HashMap<String, Object> params = new HashMap<String, Object>(2);
		params.put("tsn", MyApp.mCurrentTsn);
		params.put("arrIDS", alarmIDS.toString());
		WsUtils.HttpGetString(WsContants.GET_POST_ANDROID_ALARM, params);
	}
}
