/*
 * Shows the app version on the about screen. When the version text is tapped, it asks the server
 * through WsHelper.apkCheckUpdate whether a newer build exists for the current version code. A
 * "true" answer hands over to UmengUpdateAgent.update, and "false" shows an up-to-date message.
 * Any other value, including null, shows nothing.
 */
package com.belradex.android.lhbabycare.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyActionBar;
import com.umeng.update.UmengUpdateAgent;

import java.util.concurrent.Callable;

public class AboutusActivity extends BaseActivity {
	private MyActionBar action_bar;
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);

		// findViewById must run first because initView uses the fields it sets.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		action_bar = (MyActionBar) findViewById(R.id.action_bar);
		tvVersion = (TextView) findViewById(R.id.tv_version);

	}

	@Override
	protected void initView() {
		action_bar.setTitleText(R.string.about_us, R.color.white);
		action_bar.hideActionButton();
		action_bar.hideLoadingProgessBar();

		// If getVersionName throws, the label keeps its layout text.
		try {
			String version = getVersionName();
			tvVersion.setText("版本: V" + version);
		} catch (Exception e) {
		}

		// code is read once here, so every check sends the version code of the running build.
		final int code = getVersionCode();
		findViewById(R.id.tv_version).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showMessageShort("检测版本");
						
						doAsync(
								new Callable<String>() {

									@Override
									public String call() throws Exception {
										return WsHelper.apkCheckUpdate(code);
									}
								},
								new Callback<String>() {

									@Override
									public void onCallback(
											String pCallbackValue) {
										if ("true".equals(pCallbackValue)) {
											UmengUpdateAgent
													.update(AboutusActivity.this);
											
										} else if ("false".equals(pCallbackValue)) {
											showMessageShort("已经是最新版本");
										}

									}

								});

					}
				});
	}

}
