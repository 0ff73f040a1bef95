/*
 * Covers the start flow: SplashActivity's re-login, update offer and network check,
 * CompanyActivity's library pick, and MainActivity's bottom tabs. setUp fixes Global.serverVersion
 * and Global.downloadUrl before each test, so every splash run starts from the same values. The
 * splash helper waits for the update dialog, presses one of its buttons and returns the intent
 * Splash starts next. storeUser writes the saved user straight into SharedPrefs to steer what
 * Splash does with the stored auth and password.
 */
package com.dorralin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorralin.activity.CompanyActivity;
import com.dorralin.activity.MainActivity;
import com.dorralin.activity.RegisterActivity;
import com.dorralin.activity.SplashActivity;
import com.dorralin.bean.UserBean;
import com.dorralin.config.Global;
import com.dorralin.data.SharedPrefs;
import com.dorralin.service.UpdateService;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	private Application app;
	private SharedPrefs prefs = new SharedPrefs();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Global.serverVersion = 0.1f;
		Global.downloadUrl = "";
	}

	/**
	 * Fixes the name and uid so each test chooses only the auth and password that Splash will try.
	 */
	private void storeUser(String auth, String password) {
		UserBean u = new UserBean();
		u.setName("demo");
		u.setUid("1");
		u.setAuth(auth);
		u.setPassword(password);
		u.setAlias("");
		prefs.setUserInfo(u, app);
	}

	private Intent splash(int button) {
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Every call expects the update dialog mentioning 1.1; if none ever shows, the wait fails
		// with a timeout.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("1.1"));
		// The pressed button decides whether UpdateService is started; Splash then finishes and
		// hands over to the next screen.
		d.getButton(button).performClick();
		TestSupport.idleUntil(a::isFinishing);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Asks the server directly whether an auth is valid; the first test takes status 1 to mean it
	 * is.
	 */
	private int chkAuth(String auth) throws Exception {
		return new JSONObject(TestSupport.call(HttpRequest.HttpMethod.GET, TestSupport.URL + "?a=chkAuth", "auth", auth)).getInt("status");
	}

	@Test
	public void splashLogsInAgainOffersUpdateAndPicksLibrary() throws Exception {
		// The auth is invalid, but the stored password equals Utility.md5("123456") as asserted in
		// RulesTest, so Splash can log in again and store a fresh auth.
		storeUser("bogus", "e10adc3949ba59abbe56e057f20f883e");
		Intent next = splash(DialogInterface.BUTTON_POSITIVE);
		// The positive button starts UpdateService, with the app name resource as its "titleId"
		// extra.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(R.string.app_name, service.getIntExtra("titleId", 0));
		assertEquals(CompanyActivity.class.getName(), next.getComponent().getClassName());
		// The fresh auth has replaced "bogus", and the server accepts it.
		String auth = prefs.getUserInfo(app).getAuth();
		assertNotEquals("bogus", auth);
		assertEquals(1, chkAuth(auth));
	}

	@Test
	public void splashKeepsGoodAuthClearsFailedUserAndNeedsNetwork() throws Exception {
		// A working auth with a wrong password: Splash keeps the auth, so no new login was needed.
		String auth = TestSupport.login(app, "demo", "123456").getAuth();
		storeUser(auth, "wrong");
		// The negative button skips the update, so no service is started.
		Intent next = splash(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(auth, prefs.getUserInfo(app).getAuth());

		// Now both the auth and the password fail, so Splash clears the stored user; the next
		// screen is not checked.
		storeUser("bogus", "wrong");
		splash(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", prefs.getUserInfo(app).getName());
		assertEquals("", prefs.getUserInfo(app).getAuth());

		// With no active network, Splash toasts and finishes during setup itself, without waiting;
		// the previous network info is put back afterwards.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(app.getString(R.string.msg_network_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void companyListSavesPickAndOpensMainOrRegister() {
		// Without an "action" extra, picking a library saves it and opens MainActivity.
		CompanyActivity a = Robolectric.buildActivity(CompanyActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listView);
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
		// getView builds row 1 directly, so the row can be checked and clicked without laying out
		// the list.
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) row.findViewById(R.id.tv_title)).getText().toString().startsWith("彩虹树亲子图书馆"));
		// Row 1 holds the library whose id is 2.
		list.performItemClick(row, 1, 1);
		assertEquals(2, prefs.getCompany(app).getId());
		assertEquals("彩虹树亲子图书馆", prefs.getCompany(app).getTitle());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// With action "login", a pick opens RegisterActivity with the library id as the "cid"
		// extra and still saves it. A null view is enough for this click.
		CompanyActivity b = Robolectric.buildActivity(CompanyActivity.class,
				new Intent(app, CompanyActivity.class).putExtra("action", "login")).setup().get();
		ListView list2 = b.findViewById(R.id.listView);
		TestSupport.idleUntil(() -> list2.getAdapter() != null);
		list2.performItemClick(null, 0, 0);
		Intent next = shadowOf(b).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("cid", 0));
		assertEquals(1, prefs.getCompany(app).getId());
	}

	/**
	 * Reads a view's current background colour, assuming a ColorDrawable, so checked and unchecked
	 * tab buttons can be told apart.
	 */
	private static int color(Activity a, int id) {
		return ((ColorDrawable) a.findViewById(id).getBackground().getCurrent()).getColor();
	}

	@Test
	public void mainTabsFromButtonsBroadcastAndBack() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		TabHost tabHost = a.findViewById(android.R.id.tabhost);
		assertEquals("home", tabHost.getCurrentTabTag());
		// A radio click switches the tab and recolours its button, so home and lend now differ.
		a.findViewById(R.id.radio_lend).performClick();
		assertEquals("lend", tabHost.getCurrentTabTag());
		assertNotEquals(color(a, R.id.radio_home), color(a, R.id.radio_lend));
		// The user tab is refused while logged out: a toast appears and the tab stays on lend.
		a.findViewById(R.id.radio_user).performClick();
		assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("lend", tabHost.getCurrentTabTag());

		// The change-tab broadcast names the radio id to select; idling the main looper delivers
		// it.
		a.sendBroadcast(new Intent(MainActivity.ACTION_CHANGE_TAB).putExtra("action", R.id.radio_knowledge));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("knowledge", tabHost.getCurrentTabTag());
		assertTrue(((RadioButton) a.findViewById(R.id.radio_knowledge)).isChecked());

		TestSupport.login(app, "demo", "123456");
		// After logging in, a pause and resume comes before the user tab is tried again, and this
		// time it opens.
		c.pause().resume();
		a.findViewById(R.id.radio_user).performClick();
		assertEquals("user", tabHost.getCurrentTabTag());
		// Back on a non-home tab is consumed and returns to home instead of leaving the activity.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("home", tabHost.getCurrentTabTag());
		assertTrue(((RadioButton) a.findViewById(R.id.radio_home)).isChecked());
	}
}
