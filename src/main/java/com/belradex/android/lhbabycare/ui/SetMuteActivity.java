/*
 * Shows the device's mute setting fetched through WsHelper: a toggle shows whether muting is on,
 * and a one-row list shows the mute period and its weekdays. onCreate sets up the views and
 * adapter, and onResume then reloads the data. The action button opens AddMuteActivity.
 */
package com.belradex.android.lhbabycare.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SetMuteActivity extends BaseActivity {
   private MyActionBar actionBar;
   private ToggleButton tgbMute; 
   private ListView lvMute;
   private List<String> muteList;
   private MyAdapter myAdapter;
   private String tgbValue = "0";
   private String lastReply;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_set_mute);
	  findViewById();
	  initView();
   }

   @Override
   protected void onResume() {
	  super.onResume();
	  // Loads each time the screen comes to the front, so a period added in AddMuteActivity shows.
	  initData();
   }
   
   private void initData() {
	  doAsync(new Callable<String>() {
		@Override
		public String call() throws Exception {
			return WsHelper.getMute();
		}
	  }, new Callback<String>() {
		@Override
		public void onCallback(String pCallbackValue) {
			if(pCallbackValue==null||pCallbackValue.equals("")){
				showMessageShort(pCallbackValue);
			}else{
				// These two replies mark a network timeout, so an error text is shown instead of
				// parsing them.
				if("ConnectTimeout".equals(pCallbackValue)||"SocketTimeout".equals(pCallbackValue)){
					showMessageShort("网络异常，请重试...");
				}else{
					lastReply = pCallbackValue;
					// Expects at least three comma-separated fields: the reply "1,T,135" checks
					// the toggle and lists the row "T;135".
					String[] result = pCallbackValue.split(",");
					tgbValue = result[0];
					// Any first field other than "0" counts as on.
					if(tgbValue.equals("0")){
						tgbMute.setChecked(false);
					}else{
						tgbMute.setChecked(true);
					}
					// A fresh one-item list replaces the old one, so reloading on each resume
					// never adds duplicate rows.
					muteList = new ArrayList<String>();
					muteList.add(result[1] + ";" + result[2]);
					myAdapter.notifyDataSetChanged();
				}	
			}
		}
	  });
   }

   @Override
   protected void findViewById() {
	   actionBar = (MyActionBar) findViewById(R.id.action_bar);
	   lvMute = (ListView) findViewById(R.id.lv_mute);
	   tgbMute = (ToggleButton) findViewById(R.id.tgl_mute);
   }
   
   @Override
   protected void initView() {
	   actionBar.setTitleText(R.string.set_mute_times, R.color.white);
	   actionBar.hideProcessingProgessBar();
	   actionBar.setActionButtonImage(R.drawable.ic_add);
	   actionBar.bindAction(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   openActivity(AddMuteActivity.class);
		   }
	   });
	   myAdapter = new MyAdapter();
	   lvMute.setAdapter(myAdapter);
   }
   
   class MyAdapter extends BaseAdapter{

	@Override
	public int getCount() {
		// Returns zero rows until the first reply, since the adapter exists before any data.
		return muteList != null?muteList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are inflated once and then reused; the holder kept in the tag avoids repeated
		// findViewById lookups.
		if(convertView == null){
			convertView = LayoutInflater.from(SetMuteActivity.this).inflate(R.layout.list_mute, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvWeek = (TextView) convertView.findViewById(R.id.tv_week);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(muteList != null){
			// Each entry holds the period and the day digits, separated by ";".
			String[] parts = muteList.get(position).split(";");
			viewHolder.tvTime.setText("静音时段：" + parts[0]);
			String week = "周期：";
			// Each character of the day field is a weekday digit, from 1 for Monday to 7 for
			// Sunday, and other characters are skipped. So "135" lists Monday, Wednesday and
			// Friday.
			for(int i=0;i<parts[1].length();i++){
				String t = parts[1].substring(i,i+1);
				if(t.equals("1")){
					week = week + " 周一";
				}else if(t.equals("2")){
					week = week + " 周二";
				}else if(t.equals("3")){
					week = week + " 周三";
				}else if(t.equals("4")){
					week = week + " 周四";
				}else if(t.equals("5")){
					week = week + " 周五";
				}else if(t.equals("6")){
					week = week + " 周六";
				}else if(t.equals("7")){
					week = week + " 周日";
				}
			}
			viewHolder.tvWeek.setText(week);
		}
		return convertView;
	}
   
	   /**
	    * Holds a row's two TextViews so that reused rows only need new text.
	    */
	   class ViewHolder{
		   TextView tvTime,tvWeek;
	   }
   }
   
}
