/*
 * Covers LoginActivity and the QR scanner it launches. The tests cover a full sign-in that fills
 * MyApp's watch data and keeps the account for an automatic next start, the toasts for missing
 * input, a wrong password, no network and a failing or silent service, and the uncaught-exception
 * handler set by the application. start builds a fresh screen, and fill types both fields and
 * presses login, so each fill is one attempt on the same screen. The QR test feeds hand-made NV21
 * preview frames to the scanner's camera and hands its result back to the login screen.
 */
package com.belradex.android.lhbabycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belradex.android.lhbabycare.ui.HomeActivity;
import com.belradex.android.lhbabycare.ui.LoginActivity;
import com.belradex.android.lhbabycare.ui.MipcaActivityCapture;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class LoginTest extends WatchTestBase {

	private static LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	private static void fill(LoginActivity a, String user, String pwd) {
		field(a, R.id.txt_user).setText(user);
		field(a, R.id.txt_pwd).setText(pwd);
		a.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void signInFetchesTheWatchAndOpensHome() {
		// mCurrentTsn is set first so setTalkMode stores talk mode "1" for this account before
		// resetAppConfig; the 1 later read from mModeDataSet[2] is that stored mode.
		MyApp.mCurrentTsn = ACCOUNT;
		WsHelper.setTalkMode("1", "");
		MyApp.resetAppConfig();
		LoginActivity a = start();
		((CheckBox) a.findViewById(R.id.ckb_keep_pwd)).setChecked(true);
		((CheckBox) a.findViewById(R.id.ckb_auto_login)).setChecked(true);
		fill(a, ACCOUNT, PASSWORD);
		waitUntil(a::isFinishing);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Sign-in leaves the account as the "tsn" request parameter, the SIM number at
		// mSecurityDataSet[3] and the watch type in mType.
		assertEquals(ACCOUNT, MyApp.mRequestParam.get("tsn"));
		assertEquals("13800138001", MyApp.mSecurityDataSet[3]);
		assertEquals("s3", MyApp.mType);
		assertEquals(1, MyApp.mModeDataSet[2]);
		SharedPreferences sp = a.getSharedPreferences("options", Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("logined", false));

		// the next start shows the kept account and password and signs in by itself
		MyApp.resetAppConfig();
		// The second screen restores the kept password and the auto-login box, and signs in
		// without a click.
		LoginActivity b = start();
		assertEquals(PASSWORD, field(b, R.id.txt_pwd).getText().toString());
		assertTrue(((CheckBox) b.findViewById(R.id.ckb_auto_login)).isChecked());
		waitUntil(b::isFinishing);
		assertEquals(ACCOUNT, MyApp.mCurrentTsn);
	}

	@Test
	public void emptyFieldRefusedPasswordAndNoNetworkToast() {
		LoginActivity a = start();
		// An empty password is refused before any call, with account_is_required.
		fill(a, ACCOUNT, "");
		assertEquals(a.getString(R.string.account_is_required), ShadowToast.getTextOfLatestToast());

		fill(a, ACCOUNT, "654321");
		// A wrong password re-enables the button and leaves "logined" unset.
		waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.findViewById(R.id.btn_login).isEnabled());
		assertFalse(a.isFinishing());
		assertFalse(a.getSharedPreferences("options", Context.MODE_PRIVATE).getBoolean("logined", false));

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the refusal comes at once, with no wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		fill(a, ACCOUNT, PASSWORD);
		assertEquals(a.getString(R.string.network_disconnected), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void unreadableWatchUnreachableOrSilentServiceKeepTheLoginScreenWithAToast() throws Exception {
		LoginActivity a = start();
		Button login = a.findViewById(R.id.btn_login);
		// signed in, but the watch's type can't be read
		failCall("GetTerminalType");
		fill(a, ACCOUNT, PASSWORD);
		waitUntil(() -> a.getString(R.string.null_value).equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the button's text and enabled state are restored.
		assertEquals(a.getString(R.string.login), login.getText().toString());
		assertTrue(login.isEnabled());
		assertFalse(a.isFinishing());
		// the settings' reply after the screen is gone reaches nothing
		Object task = ReflectionHelpers.callConstructor(Class.forName(LoginActivity.class.getName() + "$WatchTask"),
				ClassParameter.from(LoginActivity.class, a));
		((WeakReference<?>) ReflectionHelpers.getField(task, "mActivity")).clear();
		ReflectionHelpers.callInstanceMethod(task, "onPostExecute", ClassParameter.from(String.class, null));

		failCall("UserLoginStr");
		String noNetwork = a.getString(R.string.network_disconnected);
		fill(a, ACCOUNT, PASSWORD);
		waitUntil(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()));
		// a service that takes the call and does not answer: given up after the read timeout
		ShadowToast.reset();
		// The answer would succeed, but held keeps it from replying, so the network toast can only
		// come from the client giving up; countDown afterwards releases the call.
		answer("UserLoginStr", p -> "登录成功");
		CountDownLatch silent = held("UserLoginStr");
		fill(a, ACCOUNT, PASSWORD);
		waitUntil(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()));
		silent.countDown();
		assertFalse(a.isFinishing());
	}

	@Test
	public void uncaughtExceptionsGoOnToTheSystemHandler() {
		// The process handler is restored in finally; the handler installed by onCreate must pass
		// the exception on to the recording one exactly once.
		Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> seen = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
		try {
			RuntimeEnvironment.getApplication().onCreate();
			RuntimeException e = new RuntimeException();
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
			assertEquals(Arrays.asList(e), seen);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(system);
		}
	}

	@Test
	public void scannedQrCodeFillsTheAccount() throws Exception {
		LoginActivity a = start();
		a.findViewById(R.id.iv_codescan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());

		MipcaActivityCapture c = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent)
				.setup().get();
		Camera camera = ReflectionHelpers.getField(c, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// An NV21 frame is w×h luminance bytes followed by w×h/2 interleaved chroma bytes, so
		// 640×480 needs 460800; luminance 255 with chroma 128 is plain white.
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, 0, w * h, (byte) 255);
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		shadowOf(camera).invokePreviewCallback(nv21);
		assertFalse(c.isFinishing()); // a frame without a code

		// The h×h code is drawn black into the top-left of the luminance plane, which needs the
		// preview to be at least as wide as it is high.
		BitMatrix code = new QRCodeWriter().encode(ACCOUNT, BarcodeFormat.QR_CODE, h, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < h; x++) {
				if (code.get(x, y)) {
					nv21[y * w + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		// A decoded frame closes the scanner with RESULT_OK and the text under "result".
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		Intent result = shadowOf(c).getResultIntent();
		assertEquals(ACCOUNT, result.getStringExtra("result"));

		// Handing that result back to the login screen fills the user field.
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, result);
		assertEquals(ACCOUNT, field(a, R.id.txt_user).getText().toString());
	}
}
