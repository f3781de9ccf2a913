/*
 * Signs a user in to the watch service, then loads the watch's settings before opening the home
 * screen. Stored options fill the form in onCreate. A click on the login button checks the fields,
 * saves them to the "options" preferences, puts the credentials into MyApp and, if a network is
 * available, runs LoginTask. A success answer starts WatchTask, which reads the monitor number,
 * terminal type, SOS numbers and modes in turn through WsHelper, relabels the button as it goes,
 * then opens HomeActivity and finishes. With auto_login saved, onResume clicks the button itself,
 * so the whole flow runs again each time the screen returns.
 */
package com.belradex.android.lhbabycare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belradex.android.lhbabycare.MyApp;
import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.utils.HttpHelper;
import com.belradex.android.lhbabycare.utils.NetworkStateUtils;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LoginActivity extends Activity {
	private EditText txt_user, txt_pwd;
	private CheckBox ckb_keep_pwd, ckb_auto_login;
	private Button btn_login;
	private ImageView ivCodeScan;
	private SharedPreferences sp;
	private Intent intent;
	private static final int SCANNING_REQUEST_CODE = 1;
	private TextView tvForgetPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		UmengUpdateAgent.update(this);
		// The same "options" file is used by NickNameActivity. The keys written here are user,
		// pwd, keep_pwd, auto_login and logined.
		sp = getSharedPreferences("options", MODE_PRIVATE);
		// Views must be bound before initView, because initView fills them from preferences.
		findViewById();
		initView();
	}

	protected void findViewById() {
		txt_user = (EditText) findViewById(R.id.txt_user);
		txt_pwd = (EditText) findViewById(R.id.txt_pwd);
		ckb_keep_pwd = (CheckBox) findViewById(R.id.ckb_keep_pwd);
		ckb_auto_login = (CheckBox) findViewById(R.id.ckb_auto_login);
		btn_login = (Button) findViewById(R.id.btn_login);
		ivCodeScan = (ImageView) findViewById(R.id.iv_codescan);

	}

	protected void initView() {

		getDataToSharedPreferences();

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preLogin();
			}
		});
		ivCodeScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The scanned text comes back through onActivityResult under SCANNING_REQUEST_CODE
				// and replaces the user name.
				startActivityForResult(intent, SCANNING_REQUEST_CODE);
			}
		});

	}

	/**
	 * The user name and both flags are always saved, but the password only when keep_pwd is
	 * checked. If the box is unchecked, a password saved earlier stays in the file, but
	 * getDataToSharedPreferences ignores it because keep_pwd is then false.
	 */
	private void setDataToSharedPreferences() {
		SharedPreferences.Editor editor = sp.edit();
		if (ckb_keep_pwd.isChecked()) {
			editor.putBoolean("keep_pwd", ckb_keep_pwd.isChecked());
			editor.putString("user", txt_user.getText().toString());
			editor.putString("pwd", txt_pwd.getText().toString());
		} else {
			editor.putString("user", txt_user.getText().toString());
			editor.putBoolean("keep_pwd", ckb_keep_pwd.isChecked());
		}
		editor.putBoolean("auto_login", ckb_auto_login.isChecked());
		// commit writes synchronously, so the values are on disk before the login task starts.
		editor.commit();
	}

	/**
	 * Mirrors setDataToSharedPreferences. With nothing saved, the user name is empty and the
	 * password is cleared.
	 */
	private void getDataToSharedPreferences() {
		txt_user.setText(sp.getString("user", ""));
		if (sp.getBoolean("keep_pwd", false)) {
			txt_pwd.setText(sp.getString("pwd", ""));
			ckb_keep_pwd.setChecked(true);
		} else {
			txt_pwd.setText("");
			ckb_keep_pwd.setChecked(false);
		}
		// The box is only set when the flag is true; otherwise it keeps the state the layout gives
		// it.
		if (sp.getBoolean("auto_login", false))
			ckb_auto_login.setChecked(true);
	}

	/**
	 * Both fields must be non-empty. Preferences are saved before the network check, so an offline
	 * attempt still remembers the entries. MyApp.resetAppConfig runs before the new credentials
	 * are stored, and doInBackground reads them from MyApp, not from the views.
	 */
	private void preLogin() {
		String strUser = txt_user.getText().toString();
		String strPwd = txt_pwd.getText().toString();
		if (TextUtils.isEmpty(strUser) || TextUtils.isEmpty(strPwd)) {
			Toast.makeText(this, R.string.account_is_required, Toast.LENGTH_SHORT).show();
		} else {
			setDataToSharedPreferences();
			MyApp.resetAppConfig();
			MyApp.mCurrentUser = txt_user.getText().toString();
			MyApp.mCurrentPwd = txt_pwd.getText().toString();
			if (NetworkStateUtils.connectAble(getApplicationContext())) {
				LoginTask task = new LoginTask(this);
				task.execute();
			} else {
				Toast.makeText(this, R.string.network_disconnected, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// data is read only on RESULT_OK, and the scanner's text is read from the "result"
				// key.
				Bundle bundle = data.getExtras();
				txt_user.setText(bundle.getString("result"));
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// The label is reset on every resume because both tasks overwrite it with progress text.
		btn_login.setText(R.string.login);
		// With auto_login saved, this calls preLogin on every resume, including the first one
		// after onCreate.
		if (sp.getBoolean("auto_login", false)) {
			btn_login.performClick();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The class is static and holds a WeakReference, so the running task does not keep the
	 * activity alive. doInBackground runs on a worker thread; the pre and post steps run on the
	 * main thread.
	 */
	static class LoginTask extends AsyncTask<Void, Void, String> {

		Exception mException = null;
		WeakReference<LoginActivity> mActivity;

		LoginTask(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		protected void onPreExecute() {
			// Disabling the button stops a second login while this one runs; onPostExecute enables
			// it again in both outcomes.
			mActivity.get().btn_login.setEnabled(false);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return HttpHelper.Login(MyApp.mCurrentUser, MyApp.mCurrentPwd);
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the exact success text returned by HttpHelper.Login counts as success. Any
			// other non-null string is shown to the user as the error.
			if ((result != null) && "登录成功".equals(result)) {
				// The user name doubles as the terminal serial (tsn) and becomes the only entry in
				// the parameter map kept in MyApp.
				MyApp.mCurrentTsn = MyApp.mCurrentUser;
				MyApp.mRequestParam = new HashMap<String, String>(1);
				MyApp.mRequestParam.put("tsn", MyApp.mCurrentTsn);

				mActivity.get().sp.edit().putBoolean("logined", true).commit();

				// The button is enabled again below while WatchTask is still running, and
				// WatchTask then overwrites its label with progress text.
				WatchTask task = new WatchTask(mActivity.get());
				task.execute();

			} else {
				// null: the service could not be reached (or did not answer in time)
				Toast.makeText(mActivity.get(), result != null ? result
						: mActivity.get().getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();
			}

			mActivity.get().btn_login.setEnabled(true);
			mActivity.get().btn_login.setText(R.string.login);
		}

	}

	/**
	 * Reads the watch's settings in a fixed order and reports each stage as a progress number from
	 * 2 to 5, which onProgressUpdate turns into a button label.
	 */
	static class WatchTask extends AsyncTask<Void, Integer, String> {

		Exception mException = null;
		WeakReference<LoginActivity> mActivity;

		WatchTask(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				publishProgress(2);
				WsHelper.getMonitorNum();
				publishProgress(3);
				WsHelper.getTerminalType();
				// For type s3 the SOS step is skipped, so stage 3 covers either one call or two.
				if (!MyApp.mType.equals("s3")) {
					WsHelper.getSosNums();
				}
				publishProgress(4);

				WsHelper.getModes();
				publishProgress(5);

			} catch (Exception ex) {
				// Any failure stops the sequence at that step. The exception is kept for
				// onPostExecute, which then takes the error branch.
				mException = ex;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			switch (values[0]) {
			case 2:
				mActivity.get().btn_login.setText("获取设备SIM卡号...");
				break;
			case 3:
				mActivity.get().btn_login.setText("获取求救号码...");
				break;
			case 4:
				mActivity.get().btn_login.setText("获取定位方式...");
				break;

			case 5:
				mActivity.get().btn_login.setText("完成");
				break;

			}
		}

		@Override
		protected void onPostExecute(String result) {

			// Success needs no stored exception and a live activity. It then opens HomeActivity
			// with a fade and finishes this screen, so Back does not return to the login form.
			if ((mException == null) && mActivity.get() != null) {
				if ("ConnectTimeout".equals(result)) {

					Toast.makeText(mActivity.get(), R.string.ConnectTimeout, Toast.LENGTH_SHORT).show();
				}
				if ("SocketTimeout".equals(result)) {
					new AlertDialog.Builder(mActivity.get()).setIcon(R.drawable.toast_icon).setTitle(R.string.tip).setMessage(R.string.SocketTimeout)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								// 确定按钮
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// OK restarts the whole settings sequence with a new task,
									// because an AsyncTask instance can run only once.
									WatchTask task = new WatchTask(mActivity.get());
									task.execute();

								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				}

				mActivity.get().btn_login.setEnabled(true);

				mActivity.get().btn_login.setText(R.string.login);

				mActivity.get().intent = new Intent(mActivity.get(), HomeActivity.class);
				mActivity.get().startActivity(mActivity.get().intent);// 跳转
				mActivity.get().overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out); // 淡入淡出
				mActivity.get().finish();

			} else if (mActivity.get() != null) {
				// The watch's settings could not be read: the user stays here, told so, and may sign in again.
				Toast.makeText(mActivity.get(), R.string.null_value, Toast.LENGTH_SHORT).show();
				mActivity.get().btn_login.setText(R.string.login);
			}
			super.onPostExecute(result);
		}

	}
}
