/*
 * Starts the app as a device would and prints the first real screen it reaches. After
 * SplashActivity is built, any dialog it shows is dismissed with its negative button and the test
 * waits for Splash to finish. The screen Splash started is then built from that same intent, and
 * its visible text is dumped once its loading view is no longer shown. Nothing is asserted; the
 * test fails only if a wait times out or the started class cannot be loaded.
 */
package com.dorralin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorralin.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): does the host's part, starting SplashActivity
 * in Robolectric against the running backend stand-in, and prints the screen it reaches and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Splash either finishes directly or first shows a dialog, and waiting on either condition
		// covers both paths.
		TestSupport.idleUntil(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() != null);
		Dialog update = ShadowDialog.getLatestDialog();
		if (update != null) {
			System.out.println("更新对话框: " + texts(update.getWindow().getDecorView()));
			update.findViewById(android.R.id.button2).performClick(); // 取消
			TestSupport.idleUntil(() -> splash.isFinishing());
		}
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("SplashActivity -> " + next.getComponent().getClassName());
		try {
			// The class is taken from the intent, so the test follows whichever screen the app
			// chose, with the same extras.
			final Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			// A screen without R.id.loadingView counts as loaded at once.
			TestSupport.idleUntil(() -> {
				View loading = screen.findViewById(R.id.loadingView);
				return loading == null || loading.getVisibility() != View.VISIBLE;
			});
			System.out.println(screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Walks the view tree depth first, adding each non-empty TextView text in brackets, including
	 * button labels. A view that is not visible returns "" before its children are visited, so its
	 * whole subtree is skipped.
	 */
	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(" [").append(((TextView) view).getText()).append("]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
