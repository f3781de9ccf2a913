package com.belradex.android.lhbabycare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (README): the web-service stand-in on loopback, then the app as Android
 * starts it, MyApp and the manifest's launcher activity, printing the texts its screen shows.
 * Run by name only: `mvn -q test -Dtest=StartApp`.
 */
public class StartApp extends WatchTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("web service stand-in: " + server.url());
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName() + ":");
		print(screen.getWindow().getDecorView());
	}

	/**
	 * A hidden view cuts off its whole subtree. An empty EditText prints its hint in brackets, so
	 * a blank field still shows. Any other text view prints only when it is not empty. EditText is
	 * tested first because it is itself a TextView.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
			System.out.println("  [" + ((EditText) view).getHint() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
