/*
 * Screen for adding one mute period. initView builds seven week-day checkboxes from a string array
 * and sets the OK handler. OK formats both pickers and the checked days, rejects an empty set of
 * days, and sends the request through doAsync. The callback re-enables the button and maps a null
 * or timeout reply to a fixed message; any other reply is shown and closes the screen.
 */
package com.belradex.android.lhbabycare.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TimePicker;

import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * 添加静音时段: a start and an end time and the week days, sent as
 * WsHelper.setMute("1", "HH:mm-HH:mm", digits) with 1 = Monday ... 7 = Sunday.
 */
public class AddMuteActivity extends BaseActivity {

	private MyActionBar action_bar;
	private TimePicker tpStart;
	private TimePicker tpEnd;
	private GridLayout glWeek;
	private Button btnOK;
	/**
	 * One box per day; index 0 holds the array's first entry, and the digit sent is index + 1.
	 */
	private CheckBox[] ckbWeeks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_mute);
		// findViewById must run before initView, which uses every field it sets.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		action_bar = (MyActionBar) findViewById(R.id.action_bar);
		tpStart = (TimePicker) findViewById(R.id.mute_time_start);
		tpEnd = (TimePicker) findViewById(R.id.mute_time_end);
		glWeek = (GridLayout) findViewById(R.id.mute_week);
		btnOK = (Button) findViewById(R.id.mute_btn_ok);
	}

	@Override
	protected void initView() {
		action_bar.setTitleText(R.string.screens_mute_title, R.color.white);
		action_bar.hideActionButton();
		action_bar.hideProcessingProgessBar();

		// 24-hour pickers, so getHour yields 0 to 23 directly for the "%02d" fields.
		tpStart.setIs24HourView(true);
		tpEnd.setIs24HourView(true);
		// The array needs at least seven entries, or weeks[i] fails inside the loop.
		String[] weeks = getResources().getStringArray(R.array.spinner_array_week);
		ckbWeeks = new CheckBox[7];
		for (int i = 0; i < 7; i++) {
			ckbWeeks[i] = new CheckBox(this);
			ckbWeeks[i].setText(weeks[i]);
			glWeek.addView(ckbWeeks[i]);
		}

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locale.US keeps ASCII digits whatever the device locale; for example, 22:05 to
				// 07:30 gives "22:05-07:30".
				final String time = String.format(Locale.US, "%02d:%02d-%02d:%02d",
						tpStart.getHour(), tpStart.getMinute(), tpEnd.getHour(), tpEnd.getMinute());
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 7; i++) {
					if (ckbWeeks[i].isChecked()) {
						// Ticking Monday, Wednesday and Sunday (indexes 0, 2 and 6) gives "137".
						sb.append(i + 1);
					}
				}
				// SetMuteActivity reads the days as the third field of GetMute's reply, so a period
				// needs at least one day.
				if (sb.length() == 0) {
					showMessageShort(R.string.screens_week_empty);
					return;
				}
				final String week = sb.toString();
				// OK stays disabled until the callback, so a second tap cannot send the same
				// period twice.
				action_bar.showProcessingProgessBar();
				btnOK.setEnabled(false);
				doAsync(new Callable<String>() {
					@Override
					public String call() throws Exception {
						return WsHelper.setMute("1", time, week);
					}
				}, new Callback<String>() {
					@Override
					public void onCallback(String pCallbackValue) {
						action_bar.hideProcessingProgessBar();
						btnOK.setEnabled(true);
						// A null result shows the disconnected message, and the two timeout
						// strings map to their own messages.
						if (pCallbackValue == null) {
							showMessageShort(R.string.network_disconnected);
						} else if ("ConnectTimeout".equals(pCallbackValue)) {
							showMessageShort(R.string.ConnectTimeout);
						} else if ("SocketTimeout".equals(pCallbackValue)) {
							showMessageShort(R.string.SocketTimeout);
						} else {
							// Any other reply is taken as success: its text is shown and the
							// screen closes.
							showMessageShort(pCallbackValue);
							finish();
						}
					}
				});
			}
		});
	}

}
