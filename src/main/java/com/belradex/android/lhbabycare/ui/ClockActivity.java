/*
 * Alarm editor. initView presets the 24-hour picker from the hour and min extras when both are
 * present, creates seven day checkboxes, and ticks those named by the repeat extra. OK packs the
 * picked time and days into a result intent and finishes. Nothing is sent to the service here; the
 * caller receives the values as its activity result.
 */
package com.belradex.android.lhbabycare.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TimePicker;

import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.util.Locale;

/**
 * 闹钟设置, opened by SecuritySetActivity for a result. The "hour", "min" and "repeat" extras
 * preset the picker and the days; OK returns result code 20 with "time" ("HH:mm"), "repeat" (the
 * chosen days as digits, 1 = Monday ... 7 = Sunday) and "resultStr" (the time and the day names,
 * as SecuritySetActivity shows its alarm).
 */
public class ClockActivity extends BaseActivity {

	/**
	 * Package-private so the opening screen can match this result code.
	 */
	static final int RESULT_CLOCK = 20;

	private MyActionBar action_bar;
	private TimePicker tpTime;
	private GridLayout glWeek;
	private Button btnOK;
	/**
	 * Loaded in onCreate before initView, which needs it both for the checkbox labels and for the
	 * result text.
	 */
	private String[] weeks;
	private CheckBox[] ckbWeeks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock);
		weeks = getResources().getStringArray(R.array.spinner_array_week);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		action_bar = (MyActionBar) findViewById(R.id.action_bar);
		tpTime = (TimePicker) findViewById(R.id.clock_time);
		glWeek = (GridLayout) findViewById(R.id.clock_week);
		btnOK = (Button) findViewById(R.id.clock_btn_ok);
	}

	@Override
	protected void initView() {
		action_bar.setTitleText(R.string.screens_clock_title, R.color.white);
		action_bar.hideActionButton();
		action_bar.hideLoadingProgessBar();

		tpTime.setIs24HourView(true);
		Intent intent = getIntent();
		// Both extras must be present; with only one, the picker keeps its default time.
		if (intent.hasExtra("hour") && intent.hasExtra("min")) {
			tpTime.setHour(intent.getIntExtra("hour", 0));
			tpTime.setMinute(intent.getIntExtra("min", 0));
		}
		ckbWeeks = new CheckBox[7];
		for (int i = 0; i < 7; i++) {
			ckbWeeks[i] = new CheckBox(this);
			ckbWeeks[i].setText(weeks[i]);
			glWeek.addView(ckbWeeks[i]);
		}
		// "135" checks Monday, Wednesday and Friday; any other character is skipped.
		String repeat = intent.getStringExtra("repeat");
		if (repeat != null) {
			for (int i = 0; i < repeat.length(); i++) {
				char c = repeat.charAt(i);
				if (c >= '1' && c <= '7') {
					// c - '1' maps digits 1 to 7 onto indexes 0 to 6; a repeated digit ticks the
					// same box again with no other effect.
					ckbWeeks[c - '1'].setChecked(true);
				}
			}
		}

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = String.format(Locale.US, "%02d:%02d", tpTime.getHour(), tpTime.getMinute());
				StringBuilder repeat = new StringBuilder();
				// For 07:30 with Monday and Friday ticked, time is "07:30", repeat is "15", and
				// resultStr is "07:30" followed by the two day names, each after a space.
				StringBuilder resultStr = new StringBuilder(time);
				for (int i = 0; i < 7; i++) {
					if (ckbWeeks[i].isChecked()) {
						repeat.append(i + 1);
						resultStr.append(" ").append(weeks[i]);
					}
				}
				Intent data = new Intent();
				data.putExtra("time", time);
				// With no days ticked, repeat is empty and resultStr is just the time; unlike
				// AddMuteActivity, this is accepted.
				data.putExtra("repeat", repeat.toString());
				data.putExtra("resultStr", resultStr.toString());
				// Leaving by back instead of OK keeps the default cancelled result, so the caller
				// can tell it apart from code 20.
				setResult(RESULT_CLOCK, data);
				finish();
			}
		});
	}

}
