/*
 * Covers the user tab, the delivery address screen, the more tab, feedback and the update download
 * service against the local test server. Members are made or logged in through TestSupport, and
 * their data is checked on the server afterwards by direct calls. The alert helper waits for a
 * showing dialog that is not a progress dialog. The press helper clicks one of its buttons and
 * runs the main-looper work that follows, so a test can go from a tap straight to its results.
 * Global holds the version and download settings that the more tab and UpdateService share.
 */
package com.dorralin;

import static com.dorralin.TestSupport.URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorralin.activity.FeedbackActivity;
import com.dorralin.activity.MainActivity;
import com.dorralin.activity.UpdateAddrActivity;
import com.dorralin.activity.WebViewActivity;
import com.dorralin.bean.UserBean;
import com.dorralin.config.Global;
import com.dorralin.data.SharedPrefs;
import com.dorralin.fragment.MoreFragment;
import com.dorralin.fragment.UserFragment;
import com.dorralin.service.UpdateService;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Member info, delivery address, the more tab, feedback, the update download. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static AlertDialog alert() {
		// ProgressDialog is also an AlertDialog, so it is skipped while a load shows one.
		TestSupport.idleUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs the work the button posts, such as starting a service, before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void userTabShowsMemberAndReloadsAfterAddress() throws Exception {
		UserBean user = TestSupport.newMember(app);
		UserFragment screen = Robolectric.buildActivity(UserFragment.class).setup().get();
		// The scroll view becomes visible once the member data has loaded.
		TestSupport.idleUntil(() -> screen.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		assertEquals("联系人：测试会员", text(screen, R.id.tv_name));
		assertEquals("联系电话：13800000000", text(screen, R.id.tv_phone));
		assertEquals("配送地址：测试路1号", text(screen, R.id.tv_address));
		assertEquals("您目前共借阅了0本书", text(screen, R.id.tv_lend_num));
		screen.findViewById(R.id.btn_update_address).performClick();
		ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(UpdateAddrActivity.class.getName(), next.intent.getComponent().getClassName());
		// Changes the address on the server directly, as the address screen would, before the
		// result comes back.
		TestSupport.call(HttpMethod.POST, URL + "?a=updateAddress", "auth", user.getAuth(), "address", "新街2号", "name", "李四",
				"phone", "13900000000");
		// RESULT_OK is what makes the tab reload the member data.
		shadowOf(screen).receiveResult(next.intent, Activity.RESULT_OK, null);
		TestSupport.idleUntil(() -> text(screen, R.id.tv_address).equals("配送地址：新街2号"));
		assertEquals("联系人：李四", text(screen, R.id.tv_name));
	}

	@Test
	public void userTabWithStaleAuthStopsLoading() {
		UserBean stale = new UserBean();
		stale.setName("demo");
		stale.setAuth("stale");
		// Stores user info with an auth that the server does not know.
		new SharedPrefs().setUserInfo(stale, app);
		UserFragment screen = Robolectric.buildActivity(UserFragment.class).setup().get();
		// Loading must end with the loading view gone and a login toast, rather than hang.
		TestSupport.idleUntil(() -> screen.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		assertEquals("您还没有登录或登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressScreenFillsChecksAndSaves() throws Exception {
		UserBean user = TestSupport.newMember(app);
		// Stores a send time first, so the test can check that the screen selects it.
		TestSupport.call(HttpMethod.POST, URL + "?a=updateAddress", "auth", user.getAuth(), "address", "测试路1号", "name", "测试会员",
				"phone", "13800000000", "sendtime", "周日 上午9:00-12:00");
		UpdateAddrActivity screen = Robolectric.buildActivity(UpdateAddrActivity.class).setup().get();
		EditText address = screen.findViewById(R.id.et_address), name = screen.findViewById(R.id.et_name),
				phone = screen.findViewById(R.id.et_phone);
		Spinner spinner = screen.findViewById(R.id.spinner1);
		// The spinner's adapter is set once the send times arrive from the server.
		TestSupport.idleUntil(() -> spinner.getAdapter() != null);
		assertEquals(4, spinner.getAdapter().getCount());
		assertEquals("周日 上午9:00-12:00", spinner.getSelectedItem());
		assertEquals("测试路1号", address.getText().toString());
		assertEquals("测试会员", name.getText().toString());
		assertEquals("13800000000", phone.getText().toString());
		View save = screen.findViewById(R.id.btn_update_address);
		// Fields are checked in the order address, name, phone, and each failure only shows a
		// toast; every step clears one field after fixing the one before.
		address.setText("");
		save.performClick();
		assertEquals("联系地址不能为空", ShadowToast.getTextOfLatestToast());
		address.setText("新街9号");
		name.setText("");
		save.performClick();
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("王五");
		phone.setText("");
		save.performClick();
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		phone.setText("13700000000");
		spinner.setSelection(3);
		save.performClick();
		// Saving posts the form and finishes with RESULT_OK once the server answers.
		TestSupport.idleUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		JSONObject data = new JSONObject(TestSupport.call(HttpMethod.GET, URL + "?a=getAddress&auth=" + user.getAuth()))
				.getJSONObject("data");
		// All four values are joined with bars so that one check covers the whole stored address,
		// e.g. 新街9号|王五|13700000000 followed by the fourth send time.
		assertEquals("新街9号|王五|13700000000|" + spinner.getItemAtPosition(3), data.getString("address") + "|"
				+ data.getString("name") + "|" + data.getString("phone") + "|" + data.getString("sendtime"));
	}

	@Test
	public void addressSavesWhenSendTimesFailedToLoad() throws Exception {
		UserBean user = TestSupport.newMember(app);
		UpdateAddrActivity screen;
		// The send times cannot load while the network is down, and the wait ends when the loading
		// dialog is dismissed.
		try (AutoCloseable down = TestSupport.networkDown("")) {
			screen = Robolectric.buildActivity(UpdateAddrActivity.class).setup().get();
			TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		((EditText) screen.findViewById(R.id.et_address)).setText("新街7号");
		((EditText) screen.findViewById(R.id.et_name)).setText("赵六");
		((EditText) screen.findViewById(R.id.et_phone)).setText("13600000000");
		// Saving must still work with no send time picked.
		screen.findViewById(R.id.btn_update_address).performClick();
		TestSupport.idleUntil(screen::isFinishing);
		assertTrue(TestSupport.call(HttpMethod.GET, URL + "?a=getAddress&auth=" + user.getAuth()).contains("新街7号"));
	}

	@Test
	public void moreTabCachePagesVersionAndLogout() throws Exception {
		TestSupport.login(app, "demo", "123456");
		// A 2048-byte file in a subfolder of the bitmap disk cache must make the size line count
		// nested files.
		File dir = new File(BitmapGlobalConfig.getInstance(app, null).getDiskCachePath(), "sub");
		dir.mkdirs();
		Files.write(new File(dir, "a.png").toPath(), new byte[2048]);
		// Local and server versions are equal and there is no download URL; the check must still
		// ask the server, which supplies the update URL.
		Global.localVersion = Global.serverVersion = 0.1f;
		Global.downloadUrl = "";
		MoreFragment screen = Robolectric.buildActivity(MoreFragment.class).setup().get();
		assertEquals("您当前登录账号：demo", text(screen, R.id.tv_userinfo));
		// 2048 bytes is exactly 2 K.
		assertEquals("清除缓存 (缓存:2.00K)", text(screen, R.id.tv_clear_cache));
		screen.findViewById(R.id.tv_clear_cache).performClick();
		assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
		// After clearing, the line shows the zero-size form.
		assertEquals("清除缓存 (缓存:0.0B)", text(screen, R.id.tv_clear_cache));
		screen.findViewById(R.id.tv_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		int[] pages = { R.id.tv_contact, R.id.tv_about };
		for (int i = 0; i < 2; i++) {
			screen.findViewById(pages[i]).performClick();
			Intent page = shadowOf(screen).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(i == 0 ? "联系我们" : "关于我们", page.getStringExtra("title"));
			// Both pages carry the library id, which is 1 here.
			assertTrue(page.getStringExtra("url").endsWith("cid=1"));
		}
		screen.findViewById(R.id.tv_version).performClick();
		AlertDialog update = alert();
		assertEquals("软件升级", shadowOf(update).getTitle().toString());
		press(update, DialogInterface.BUTTON_POSITIVE);
		// The positive button starts UpdateService with the app name's string id as titleId.
		Intent service = shadowOf(screen).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(R.string.app_name, service.getIntExtra("titleId", 0));
		// The version check left the server's download URL in Global in place of the empty one set
		// above.
		assertEquals("http://localhost:8088/files/update.apk", Global.downloadUrl);
		// With the installed version set to 2.0, the same check must find nothing to update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.dorralin").versionName = "2.0";
		screen.findViewById(R.id.tv_version).performClick();
		TestSupport.idleUntil(() -> "暂无版本需要更新".equals(ShadowToast.getTextOfLatestToast()));
		screen.findViewById(R.id.btn_logout).performClick();
		AlertDialog logout = alert();
		assertEquals("确定要注销当前账号吗?", shadowOf(logout).getMessage().toString());
		press(logout, DialogInterface.BUTTON_POSITIVE);
		// Logging out empties both the user and company preference files and asks MainActivity to
		// change tab with action -1.
		assertTrue(app.getSharedPreferences("userInfo", 0).getAll().isEmpty());
		assertTrue(app.getSharedPreferences("company", 0).getAll().isEmpty());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> MainActivity.ACTION_CHANGE_TAB.equals(b.getAction())
				&& b.getIntExtra("action", 0) == -1));
	}

	@Test
	public void feedbackNeedsTextThenPostsAndCloses() {
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		screen.findViewById(R.id.btn_feedback).performClick();
		// Empty text only shows a toast and keeps the screen open.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.et_content)).setText("希望多上一些科普绘本");
		screen.findViewById(R.id.btn_feedback).performClick();
		// Posting is async, so the thank-you toast and the finish follow the server's answer.
		TestSupport.idleUntil(screen::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateServiceDownloadsThenOffersInstaller() throws Exception {
		Global.downloadUrl = "http://localhost:8088/files/update.apk";
		Intent intent = new Intent(app, UpdateService.class).putExtra("titleId", R.string.app_name);
		// Creates the service and delivers one start command, as the system would for
		// startService.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The first notification is titled with the app name passed as titleId.
		assertEquals("绘本借阅", nm.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The same notification's text changes when the download ends, so the wait polls it.
		TestSupport.idleUntil(() -> "下载完成,点击安装".equals(
				String.valueOf(nm.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
		File apk = new File(Environment.getExternalStoragePublicDirectory(Global.downloadDir), "update.apk");
		byte[] bytes = Files.readAllBytes(apk.toPath());
		// An APK is a ZIP archive, so a complete download starts with the bytes PK.
		assertEquals("PK", new String(bytes, 0, 2, "US-ASCII"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The started install screen and the notification's tap action both point at the saved
		// file.
		assertEquals(install.getData(), shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent().getData());
	}
}
