// Plain stand-in for the Umeng analytics service's client: it records and sends nothing, so the app runs
// without the service.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
	private MobclickAgent() {
	}

	/**
	 * Empty, unlike Umeng's client, which starts session tracking.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
