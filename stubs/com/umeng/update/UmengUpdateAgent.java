// Plain stand-in for the Umeng app-update service's client: it asks no server and offers no update, so the
// app runs without the service.
package com.umeng.update;

import android.content.Context;

public final class UmengUpdateAgent {
	private UmengUpdateAgent() {
	}

	public static void update(Context context) {
	}
}
