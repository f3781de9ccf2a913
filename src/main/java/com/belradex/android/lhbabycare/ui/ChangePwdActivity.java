/*
 * Screen for changing the account password. onClick checks that all three fields are filled and
 * that the new password matches its repeat, then sends the old and new passwords through doAsync.
 * While the request runs, the progress bar shows and OK is disabled; the callback restores both. A
 * null or timeout reply maps to a fixed message, and any other reply is shown as text. The screen
 * stays open afterwards.
 */
package com.belradex.android.lhbabycare.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.util.concurrent.Callable;

/**
 * 修改密码: old password, new password and its repeat, sent with WsHelper.updatePwd. The reply is
 * shown as it comes.
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	private MyActionBar action_bar;
	private EditText edtOldPwd;
	private EditText edtNewPwd;
	private EditText edtRepeatPwd;
	private Button btnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		action_bar = (MyActionBar) findViewById(R.id.action_bar);
		edtOldPwd = (EditText) findViewById(R.id.pwd_et_old);
		edtNewPwd = (EditText) findViewById(R.id.pwd_et_new);
		edtRepeatPwd = (EditText) findViewById(R.id.pwd_et_repeat);
		btnOK = (Button) findViewById(R.id.pwd_btn_ok);
	}

	@Override
	protected void initView() {
		action_bar.setTitleText(R.string.screens_pwd_title, R.color.white);
		action_bar.hideActionButton();
		action_bar.hideProcessingProgessBar();
		btnOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Text is taken as typed, without trimming, so a field holding only spaces counts as
		// filled.
		final String oldPwd = edtOldPwd.getText().toString();
		final String newPwd = edtNewPwd.getText().toString();
		String repeatPwd = edtRepeatPwd.getText().toString();
		if ("".equals(oldPwd) || "".equals(newPwd) || "".equals(repeatPwd)) {
			showMessageShort(R.string.screens_pwd_empty);
			return;
		}
		// A mismatch is caught before any request is made, and the fields keep their text.
		if (!newPwd.equals(repeatPwd)) {
			showMessageShort(R.string.screens_pwd_differ);
			return;
		}
		action_bar.showProcessingProgessBar();
		// Disabled so a second tap cannot start a parallel request while one is running.
		btnOK.setEnabled(false);
		doAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return WsHelper.updatePwd(oldPwd, newPwd);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				action_bar.hideProcessingProgessBar();
				btnOK.setEnabled(true);
				if (pCallbackValue == null) {
					showMessageShort(R.string.network_disconnected);
				} else if ("ConnectTimeout".equals(pCallbackValue)) {
					showMessageShort(R.string.ConnectTimeout);
				} else if ("SocketTimeout".equals(pCallbackValue)) {
					showMessageShort(R.string.SocketTimeout);
				} else {
					// Unlike AddMuteActivity, the screen does not finish on a reply, so the user
					// reads the result here.
					showMessageShort(pCallbackValue);
				}
			}
		});
	}

}
