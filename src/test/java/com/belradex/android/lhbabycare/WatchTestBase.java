package com.belradex.android.lhbabycare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belradex.android.lhbabycare.utils.WsHelper;

import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wsstub.WatchServiceStandIn;

/**
 * The tests' common ground: the web-service stand-in runs in-process on a free port (one for the
 * whole run, its data reloaded before each test) and ws.url points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WatchTestBase {
	public static final String ACCOUNT = "8800001";
	public static final String PASSWORD = "123456";
	protected static WatchServiceStandIn server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = WatchServiceStandIn.start(0, new File("stubs/wsstub/watch-data.json"));
			System.setProperty("ws.url", server.url());
		} else {
			server.reload();
		}
	}

	/** The session LoginActivity leaves behind after a sign-in. */
	protected static void signIn() {
		MyApp.resetAppConfig();
		MyApp.mCurrentUser = ACCOUNT;
		MyApp.mCurrentPwd = PASSWORD;
		MyApp.mCurrentTsn = ACCOUNT;
		MyApp.mRequestParam = new HashMap<String, String>(1);
		MyApp.mRequestParam.put("tsn", ACCOUNT);
		WsHelper.getMonitorNum();
		WsHelper.getTerminalType();
		WsHelper.getModes();
	}

	/** Runs the main looper until the condition holds (the app's work runs on other threads). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
