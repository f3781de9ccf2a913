/*
 * Common base for the app's activities: each instance registers with AppManager in onCreate and
 * unregisters in onDestroy, subclasses supply findViewById and initView, and helpers cover toasts,
 * starting activities and reading the package version. doAsync runs work on one shared background
 * thread and hands the result back on the main thread, skipping the callback once the activity is
 * destroyed.
 */
package com.belradex.android.lhbabycare.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.belradex.android.lhbabycare.AppManager;
import com.belradex.android.lhbabycare.task.Callback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Activity基类：加入/移出AppManager，后台任务，提示，跳转，版本信息
 */
public abstract class BaseActivity extends Activity {

	/**
	 * 后台任务按提交顺序逐个执行（请求共用 WsUtils.REQUEST_PARAMS）
	 */
	private static final ExecutorService EXECUTOR = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					// Daemon threads do not keep the process alive, and the name identifies them
					// in thread dumps.
					Thread t = new Thread(r, "BaseActivity-async");
					t.setDaemon(true);
					return t;
				}
			});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 绑定控件
	 */
	protected abstract void findViewById();

	/**
	 * 初始化控件
	 */
	protected abstract void initView();

	/**
	 * 在后台线程执行 pCallable，结果交给主线程上的 pCallback；执行出错时结果为 null
	 */
	protected <T> void doAsync(final Callable<T> pCallable, final Callback<T> pCallback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Stays null when the task throws, so the callback gets null both on failure and
				// when the task itself returns null.
				T result = null;
				try {
					result = pCallable.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final T value = result;
				// Posting to a Handler on the main looper is what moves the callback onto the UI
				// thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// 界面已销毁则不再回调
						if (pCallback != null && !isDestroyed()) {
							pCallback.onCallback(value);
						}
					}
				});
			}
		});
	}

	/**
	 * 提示文字，为空（如没有应答）时不提示
	 */
	protected void showMessageShort(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showMessageShort(int resId) {
		// Unlike the String form, a resource id is shown without an empty check.
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showMessageLong(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	protected void showMessageLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * 打开Activity
	 */
	protected void openActivity(Class<?> pClass) {
		startActivity(new Intent(this, pClass));
	}

	/**
	 * 版本名称，取不到时为 ""
	 */
	protected String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * 版本号，取不到时为 0
	 */
	protected int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	private PackageInfo getPackageInfo() {
		try {
			// Flags 0 asks only for the basic package fields, which include versionName and
			// versionCode.
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
