/*
 * Shows the watch's latest heart rate and step count, and lets the user request a new heart-rate
 * test. getData fetches one combined string through WsHelper.getHeartRate and splits it across
 * four text views. When a test request is accepted, a Timer starts and its CountDownTask posts to
 * PedometerHandler once a second. The handler shows the remaining seconds on the button; when the
 * count runs out, it reloads the data and enables the button again. count and timer are shared by
 * the timer thread, the handler and the lifecycle methods, which pause and resume the countdown.
 */
package com.belradex.android.lhbabycare.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class PedometerActivity extends BaseActivity {
	
	private MyActionBar action_bar;
	private TextView tv_pedometer,tv_pedometer_time,tv_heartrate,tv_heartrate_time;
	private Button btn_heartrate_test;
	private Timer timer;
	private int count;
	private PedometerHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pedometer);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		action_bar = (MyActionBar) findViewById(R.id.action_bar);
		action_bar.setTitleText(R.string.pedometer, R.color.peter_river);
		action_bar.hideActionButton();
		action_bar.hideLoadingProgessBar();
		tv_heartrate=(TextView) findViewById(R.id.tv_heartrate);
		tv_heartrate_time=(TextView) findViewById(R.id.tv_heartrate_time);
		tv_pedometer_time=(TextView) findViewById(R.id.tv_pedometer_time);
		tv_pedometer=(TextView) findViewById(R.id.tv_pedometer);
		btn_heartrate_test=(Button) findViewById(R.id.btn_heartrate_test);
		// count starts at 180 seconds. Any value below 180 marks a countdown in progress, which
		// onResume relies on.
		count=180;
		// The handler is created on the main thread, so its messages run there and may touch
		// views.
		handler=new PedometerHandler(this);
	}


	@Override
	protected void initView() {
		getData();
		btn_heartrate_test.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_heartrate_test.setEnabled(false);
				requestTest();
			}
		});
	}
    
   private void getData(){
	   action_bar.showLoadingProgessBar();
		doAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return WsHelper.getHeartRate();
			}
		}, new com.belradex.android.lhbabycare.task.Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				action_bar.hideLoadingProgessBar();
				// A null answer, or one without '$', shows the null_value message instead.
				if(pCallbackValue!=null&&pCallbackValue.indexOf('$')>=0){
					// heart rate and pedometer parts are separated by '$'
					String heartrateStr=pCallbackValue.substring(0, pCallbackValue.indexOf('$'));
					String pedometerStr=pCallbackValue.substring(pCallbackValue.indexOf('$')+1);
					// For example, "x,72,t1$350,t2" gives heartrate ["x","72","t1"] and
					// pedometerStr "350,t2". That shows a rate of 72 and 350 steps, with times t1
					// and t2. A field 1 starting with "0" means no reading, but the times are
					// still shown.
					String[] heartrate=heartrateStr.split(",");
					if(heartrate[1].startsWith("0")){
						tv_heartrate.setText(getString(R.string.no_record));
						tv_pedometer.setText(getString(R.string.no_record));
					}else{
						tv_heartrate.setText(heartrate[1]+getString(R.string.heartrate_unit));
						tv_pedometer.setText(pedometerStr.substring(0,pedometerStr.indexOf(','))+getString(R.string.pedometer_unit));
					}
					tv_heartrate_time.setText(getString(R.string.last_testtime)+heartrate[2]);
					tv_pedometer_time.setText(getString(R.string.last_testtime)+pedometerStr.substring(pedometerStr.indexOf(',')+1));
				}else{
				   showMessageShort(R.string.null_value);
				}
			}
		});
	   
   }
    private void requestTest(){
    	doAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return  WsHelper.setHeartRateState("1");
			}
		}, new com.belradex.android.lhbabycare.task.Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// Only one exact answer string starts the countdown. Any other answer is shown as
				// a message, and the button is enabled again.
				if("\ufffd\ufffd\ufffd\u00f3\u0279\ufffd".equals(pCallbackValue)){
					// count down once per second; after 180 seconds reload the data. The timer is
					// made here, as the screen may have paused (and dropped its timer) meanwhile.
					timer = new Timer();
					// A delay of 0 sends the first tick at once, so the button shows 179 straight
					// away.
					timer.scheduleAtFixedRate(new CountDownTask(), 0, 1000);
				}else{
					showMessageShort(pCallbackValue);
					btn_heartrate_test.setEnabled(true);
				}
			}
		});
    }
    
    /**
     * One second of the countdown, on the timer's thread.
     */
    class CountDownTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the timer thread, so views are touched only through the handler.
			// Starting from 180, ticks 1 to 180 bring count down to 0 and send what=2. The 181st
			// tick drops count to -1, resets it to 180 and sends what=1.
			count--;
			Message msg=new Message();
			if(count<0){
				count=180;
				 msg.what=1;
				 handler.sendMessage(msg);
			}else{
				 msg.what=2;
				 handler.sendMessage(msg);
			}
			
		}
	}

    @Override
	protected void onPause() {
		super.onPause();
		// Cancelling stops the ticks but count keeps its value, so onResume can carry on from
		// there.
		if(timer!=null)
			timer.cancel();
		timer=null;
	}

    @Override
	protected void onResume() {
		super.onResume();
		// A countdown stopped by onPause goes on from where it was.
		if(timer==null&&count<180){
			timer = new Timer();
			// The first delay of 1000 ms avoids an extra tick as soon as the screen resumes.
			timer.scheduleAtFixedRate(new CountDownTask(), 1000, 1000);
		}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(timer!=null)
    		timer.cancel();
		timer=null;
		// Drops any tick message still queued, so handleMessage does not run after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
    }
    static class PedometerHandler extends Handler {
		
    	WeakReference<PedometerActivity> mActivity;
    	
		PedometerHandler(PedometerActivity activity) {
			mActivity=new WeakReference<PedometerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Case 1 reloads the data, stops and clears the timer and restores the button; case 2
			// writes the remaining seconds on the button.
			PedometerActivity pedometer=mActivity.get();
			switch (msg.what) {
			case 1:
				pedometer.getData();
				pedometer.timer.cancel();
				pedometer.timer=null;
				pedometer.btn_heartrate_test.setEnabled(true);
				pedometer.btn_heartrate_test.setText(pedometer.getString(R.string.test));
				break;
			case 2:
				pedometer.btn_heartrate_test.setText(""+pedometer.count);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
}
