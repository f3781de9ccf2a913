package com.belradex.android.lhbabycare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belradex.android.lhbabycare.utils.WsHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import wsstub.WatchServiceStandIn;

/**
 * The tests' common ground: the web-service stand-in runs in-process on a free port (one for the
 * whole run, its data reloaded before each test) and ws.url points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WatchTestBase {
	public static final String ACCOUNT = "8800001";
	public static final String PASSWORD = "123456";
	/**
	 * Static so it outlives each test instance; ws.url is set only on the first start, when port 0
	 * has picked the free port.
	 */
	protected static WatchServiceStandIn server;
	/**
	 * The original handlers by method name, for this test only, since JUnit makes a new instance
	 * per test.
	 */
	private final Map<String, Object> saved = new HashMap<>();

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = WatchServiceStandIn.start(0, new File("stubs/wsstub/watch-data.json"));
			System.setProperty("ws.url", server.url());
		} else {
			server.reload();
		}
	}

	@After
	public void restoreMethods() {
		methods().putAll(saved);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Map<String, Object> methods() {
		return (Map) ReflectionHelpers.getField(server, "methods");
	}

	/**
	 * The app reads ws.url once, so replies the stand-in's data cannot hold (a bad field, a timeout
	 * marker, a failed call) come from swapping that one method's handler in the running stand-in
	 * for the test; the handler is put back after it.
	 */
	protected void answer(String method, Function<Object, Object> reply) {
		// putIfAbsent keeps the first original, so two swaps of the same method in one test still
		// restore the real handler afterwards.
		saved.putIfAbsent(method, methods().get(method));
		methods().put(method, reply);
	}

	/** The stand-in answers this method with body as the "d" text. */
	protected void answer(String method, String body) {
		answer(method, p -> body);
	}

	/** The stand-in holds its answers to this method until the latch given back opens (15 s at most). */
	@SuppressWarnings("unchecked")
	protected CountDownLatch held(String method) {
		// Captured before the swap, so the held answer still comes from the original handler. If
		// the latch is never opened, the await gives up after 15 s and the reply is sent anyway.
		Function<Object, Object> real = (Function<Object, Object>) methods().get(method);
		CountDownLatch gate = new CountDownLatch(1);
		answer(method, p -> {
			try {
				gate.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return real.apply(p);
		});
		return gate;
	}

	/** The stand-in's call of this method fails (status 500, no "d"): the app reads null. */
	protected void failCall(String method) {
		answer(method, p -> {
			throw new IllegalStateException(method);
		});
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
		// Polls every 5 ms for at most 15 s of wall-clock time. Each round idles the main looper
		// so posted UI work runs, and one more idle after success runs whatever the last step
		// posted.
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
