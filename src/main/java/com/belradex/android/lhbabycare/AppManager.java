/*
 * Keeps a process-wide stack of live activities so any screen can finish the newest one, every one
 * of a given class, or all of them before ending the process. getInstance creates the instance and
 * the stack together, so it must be called before any other method. Each activity is expected to
 * push itself with addActivity and drop itself with removeActivity.
 */
package com.belradex.android.lhbabycare;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	/**
	 * Static and created lazily in getInstance, then shared by every caller; the last element is
	 * the most recently added activity.
	 */
	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从堆栈移除Activity（不结束它）
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束当前Activity（堆栈中最后一个压入的）
	 */
	public void killTopActivity() {
		if (!activityStack.isEmpty()) {
			killActivity(activityStack.lastElement());
		}
	}

	/**
	 * 结束指定的Activity
	 */
	private void killActivity(Activity activity) {
		// Removing before finishing keeps the stack accurate at once; a later removeActivity call
		// for the same activity then finds nothing and changes nothing.
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void killActivity(Class<?> cls) {
		// 先收集再结束，避免遍历时修改堆栈
		Stack<Activity> found = new Stack<Activity>();
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				found.add(activity);
			}
		}
		for (Activity activity : found) {
			killActivity(activity);
		}
	}

	/**
	 * 退出应用程序：结束所有Activity并结束进程
	 */
	public void AppExit(Context context) {
		try {
			// Each pass finishes the current top, and killActivity removes it, so the loop ends
			// once the stack is empty.
			while (!activityStack.isEmpty()) {
				killActivity(activityStack.lastElement());
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
		}
	}
}
