/*
 * Application subclass that holds the logged-in session as static fields, which screens read and
 * write directly. At startup it also installs a global uncaught-exception handler. resetAppConfig
 * returns every session field to its start value and leaves the push-service and debug flags
 * untouched.
 */
package com.belradex.android.lhbabycare;

import android.app.Application;

import com.belradex.android.lhbabycare.common.GlobalExceptionHandler;
import com.belradex.android.lhbabycare.entity.LocationEntity;
import com.belradex.android.lhbabycare.entity.RailEntity;

import java.util.HashMap;

/**
 * 应用程序入口，保存当前登录会话的全局状态
 */
public class MyApp extends Application {

	/**
	 * 当前登录账号、密码
	 */
	public static String mCurrentUser;
	public static String mCurrentPwd;

	/**
	 * 当前设备序列号（登录账号即手表号）
	 */
	public static String mCurrentTsn;

	/**
	 * 终端类型，如 "s3"
	 */
	public static String mType = "";

	/**
	 * 只含 tsn 的请求参数，登录成功后创建
	 */
	@SuppressWarnings("rawtypes")
	public static HashMap mRequestParam;

	/**
	 * 设备最后位置
	 */
	public static LocationEntity mDeviceLocation;

	/**
	 * 电子围栏
	 */
	public static RailEntity mRail;

	/**
	 * 求救号码等六个号码，"null" 表示无值，第4个为监护号码
	 */
	public static String[] mSecurityDataSet = newSecurityDataSet();

	/**
	 * 消息模式、定位方式、通话模式
	 */
	public static int[] mModeDataSet = new int[] { 0, 0, 0 };

	/**
	 * 推送消息服务是否运行
	 */
	public static boolean mPushMsgServiceIsRunning = false;

	/**
	 * 调试日志开关
	 */
	public static boolean mDebug = false;

	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static MyApp instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 全局异常捕捉
		Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(this));
	}

	public static MyApp getInstance() {
		return instance;
	}

	/**
	 * 清除当前登录会话的状态（登录前、注销时）
	 */
	public static void resetAppConfig() {
		mCurrentUser = null;
		mCurrentPwd = null;
		mCurrentTsn = null;
		mType = "";
		mRequestParam = null;
		mDeviceLocation = null;
		mRail = null;
		// New arrays are assigned rather than cleared in place, so an array a screen still holds
		// from the old session keeps its old contents.
		mSecurityDataSet = newSecurityDataSet();
		mModeDataSet = new int[] { 0, 0, 0 };
	}

	/**
	 * Each call returns a new six-slot array, so two sessions never share slot storage.
	 */
	private static String[] newSecurityDataSet() {
		return new String[] { "null", "null", "null", "null", "null", "null" };
	}
}
