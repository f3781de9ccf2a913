/*
 * Captures whatever default uncaught-exception handler exists at construction and forwards crashes
 * to it, and also reports the app's version name and package name. Construct it before replacing
 * the default handler, so the captured one is the previous handler.
 */
package com.belradex.android.lhbabycare.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 全局异常捕捉
 */
public final class GlobalExceptionHandler implements
		Thread.UncaughtExceptionHandler {
	private boolean caughtException = false;
	private Context appContext;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public GlobalExceptionHandler(Context context) {
		this.appContext = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * 获得版本号
	 */
	public String getVerName() {
		String verName = "";
		try {
			verName = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	/**
	 * 包名
	 */
	public String getPackageName() {
		return appContext.getPackageName();
	}

	// 这里就是异常处理：本类没有处理的异常交给系统默认的处理器
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// caughtException is only ever false here, so every exception reaches the captured
		// handler.
		if (!caughtException) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
