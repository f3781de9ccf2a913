/*
 * Covers the personal-centre screen: picking an avatar from the album or the camera through a crop
 * step, setting the nickname, logging out and changing the password. The avatar helpers click the
 * head row and choose a source in the dialog. They then hand back a picked image URI and answer
 * the resulting crop request with a 150×150 bitmap. Whether the head is written to HEAD depends on
 * the external storage state. The @After method removes that file and any directory a test made.
 */
package com.belradex.android.lhbabycare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belradex.android.lhbabycare.ui.ChangePwdActivity;
import com.belradex.android.lhbabycare.ui.HomeActivity;
import com.belradex.android.lhbabycare.ui.LoginActivity;
import com.belradex.android.lhbabycare.ui.NickNameActivity;
import com.belradex.android.lhbabycare.ui.PersonalActivity;
import com.belradex.android.lhbabycare.utils.HttpHelper;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PersonalTest extends WatchTestBase {
	/**
	 * Where a saved avatar is expected to land; a newly built screen reads it back.
	 */
	private static final File HEAD = new File("/sdcard/myHead/head.jpg");
	/**
	 * Recorded when the test instance is built, before the test runs, so cleanup removes /sdcard
	 * only when a test created it.
	 */
	private final boolean sdcardWasThere = new File("/sdcard").exists();

	@After
	public void removeHead() {
		// A directory is removed only once empty, so the file is deleted before its parent.
		HEAD.delete();
		HEAD.getParentFile().delete();
		if (!sdcardWasThere) {
			new File("/sdcard").delete();
		}
	}

	private static PersonalActivity personal() {
		return Robolectric.buildActivity(PersonalActivity.class).setup().get();
	}

	/** Picks the avatar (camera or album) and returns the crop request the app then sends. */
	private static Intent pickHead(PersonalActivity a, int source) {
		Intent pick = pickIntent(a, source);
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
		// The crop request is the next activity started for result once the picked image has been
		// delivered.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static Intent pickIntent(PersonalActivity a, int source) {
		a.findViewById(R.id.rl_head).performClick();
		// source is the id of a choice in the latest dialog, tv_album or tv_photo.
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static Bitmap cropTo(PersonalActivity a, Intent crop) {
		// The same instance that goes into the data extra is returned, so callers compare it by
		// identity with what the screen shows.
		Bitmap head = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
		return head;
	}

	private static Bitmap shown(PersonalActivity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.cl_head)).getDrawable()).getBitmap();
	}

	@Test
	public void personalCentreSetsAvatarAndNickname() {
		// Storage is marked mounted so the cropped head is written to HEAD.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonalActivity a = personal();
		Intent crop = pickHead(a, R.id.tv_album);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("content://media/external/images/media/7", crop.getDataString());
		Bitmap head = cropTo(a, crop);
		assertSame(head, shown(a));
		assertTrue(HEAD.isFile());
		// A newly built screen loads the saved head, so its width is the bitmap's 150 px.
		assertEquals(150, shown(personal()).getWidth());

		a.findViewById(R.id.rl_nickName).performClick();
		Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
		NickNameActivity n = Robolectric.buildActivity(NickNameActivity.class, ask).setup().get();
		((EditText) n.findViewById(R.id.et_nickname)).setText("乐乐");
		n.findViewById(R.id.btn_ture).performClick();
		assertTrue(n.isFinishing());
		// The nickname screen's result code and intent are passed to the personal screen by hand.
		shadowOf(a).receiveResult(ask, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		assertEquals("乐乐", ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString());
		// A fresh screen shows the same nickname, so it was stored, not only shown.
		assertEquals("乐乐", ((TextView) personal().findViewById(R.id.tv_nickname)).getText().toString());
	}

	@Test
	public void cameraShotIsCroppedAndUnmountedStorageOnlyShows() {
		// Storage is not marked mounted here, so the cropped head is shown but not saved and a new
		// screen shows a different bitmap.
		PersonalActivity a = personal();
		Intent crop = pickHead(a, R.id.tv_photo);
		// For a camera shot the crop input is head.jpg in external storage, not the content URI
		// handed back.
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")),
				crop.getData());
		Bitmap head = cropTo(a, crop);
		assertSame(head, shown(a));
		assertFalse(HEAD.exists());
		assertNotSame(head, shown(personal()));

		Intent pick = pickIntent(a, R.id.tv_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
		// A cancelled camera shot starts no crop.
		shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void emptyNicknameOnlyHints() {
		NickNameActivity n = Robolectric.buildActivity(NickNameActivity.class).setup().get();
		EditText name = n.findViewById(R.id.et_nickname);
		CharSequence hint = name.getHint();
		// An empty nickname is refused: the screen stays open, the hint changes and nothing is
		// stored under nickName.
		n.findViewById(R.id.btn_ture).performClick();
		assertFalse(n.isFinishing());
		assertNotEquals(String.valueOf(hint), String.valueOf(name.getHint()));
		assertEquals("", n.getSharedPreferences("options", Context.MODE_PRIVATE).getString("nickName", ""));
	}

	@Test
	public void logoutGoesBackToLogin() {
		signIn();
		RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE).edit()
				.putBoolean("auto_login", true).commit();
		// Home is set up first so that logging out can be seen finishing it as well.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PersonalActivity a = personal();
		a.findViewById(R.id.btn_exit).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertTrue(home.isFinishing());
		// The default true means a missing key would fail too; logout must store false.
		assertFalse(a.getSharedPreferences("options", Context.MODE_PRIVATE).getBoolean("auto_login", true));
	}

	private ChangePwdActivity changePwd(String old, String pwd, String repeat) {
		ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		((EditText) c.findViewById(R.id.pwd_et_old)).setText(old);
		((EditText) c.findViewById(R.id.pwd_et_new)).setText(pwd);
		((EditText) c.findViewById(R.id.pwd_et_repeat)).setText(repeat);
		// Toasts are reset after setup so only the one raised by the OK click is read.
		ShadowToast.reset();
		c.findViewById(R.id.pwd_btn_ok).performClick();
		return c;
	}

	@Test
	public void changePassword() {
		signIn();
		PersonalActivity a = personal();
		a.findViewById(R.id.resetPass).performClick();
		assertEquals(ChangePwdActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		changePwd(PASSWORD, "654321", "654321");
		// The change goes to the server, so its toast is awaited; logging in with the new password
		// then proves it was stored.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("登录成功", HttpHelper.Login(ACCOUNT, "654321"));
	}

	@Test
	public void changePasswordRefusals() {
		signIn();
		Context app = RuntimeEnvironment.getApplication();
		// A wrong old password is refused by the server, and the unchanged password still logs in.
		changePwd("000000", "654321", "654321");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("登录成功", HttpHelper.Login(ACCOUNT, PASSWORD));

		// Empty and differing new passwords are caught on the device: their toasts are present
		// right after the click, with no wait.
		changePwd(PASSWORD, "", "");
		assertEquals(app.getString(R.string.screens_pwd_empty), ShadowToast.getTextOfLatestToast());
		changePwd(PASSWORD, "654321", "654322");
		assertEquals(app.getString(R.string.screens_pwd_differ), ShadowToast.getTextOfLatestToast());
		assertEquals("登录成功", HttpHelper.Login(ACCOUNT, PASSWORD));
	}
}
