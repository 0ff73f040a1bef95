/*
 * Drives the order and leave screens against the local backend at TestSupport.URL. Each test
 * stores a logged-in user through TestSupport and builds an activity with Robolectric. It then
 * waits with idleUntil for the asynchronous load to fill the views, taps them, and checks the
 * toasts, dialogs and next intents. The shared get helper reads backend state directly to confirm
 * that an action was stored and not only shown. Tests that change orders or leave use a fresh
 * member from newMember; the history test reads the demo account's existing orders.
 */
package com.dorralin;

import static com.dorralin.BagJobsTest.get;
import static com.dorralin.MemberJobsTest.alert;
import static com.dorralin.MemberJobsTest.press;
import static com.dorralin.MemberJobsTest.text;
import static com.dorralin.TestSupport.URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorralin.activity.BookInfoActivity;
import com.dorralin.activity.HistoryOrderActivity;
import com.dorralin.activity.LeaveActivity;
import com.dorralin.activity.OrderActivity;
import com.dorralin.activity.OrderInfoActivity;
import com.dorralin.bean.LeaveBean;
import com.dorralin.bean.OrderBean;
import com.dorralin.bean.UserBean;
import com.dorralin.data.JsonFormat;
import com.dorralin.data.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The latest order and its renewal, the order history, leave. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads child i of a layout as text. It throws ClassCastException if that child is not a
	 * TextView, so callers must pass indexes that hold text rows.
	 */
	private static String line(ViewGroup group, int i) {
		return ((TextView) group.getChildAt(i)).getText().toString();
	}

	/**
	 * Returns "<class name> <extra value>" so that one equals or regex checks both the target and
	 * its URL. getNextStartedActivity consumes the intent, and if nothing was started, next is
	 * null and this throws NullPointerException.
	 */
	private static String started(Activity screen, String extra) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next.getComponent().getClassName() + " " + next.getStringExtra(extra);
	}

	@Test
	public void ordersShowLatestRenewAndHistory() throws Exception {
		UserBean user = TestSupport.newMember(app);
		String title = TestSupport.takeBooks(user, 1).get(0);
		get("confirmOrder", user);
		assertTrue(get("doOrder", user).contains("\"status\":1"));
		OrderActivity screen = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ViewGroup panel = screen.findViewById(R.id.linear_process);
		GridView grid = screen.findViewById(R.id.myGridView);
		// Waiting until the grid has an adapter gives the asynchronous order load time to finish
		// before the panel rows are read.
		TestSupport.idleUntil(() -> grid.getAdapter() != null);
		assertEquals("最近一笔订单状态", line(panel, 0));
		ViewGroup box = (ViewGroup) panel.getChildAt(1);
		// Child 1 of the panel is a box of text rows: row 0 holds the creation time and row 2 the
		// current status line.
		assertTrue(line(box, 0).startsWith("订单创建时间：20"));
		assertTrue(line(box, 2).endsWith("：订单已提交，等待配送"));
		assertEquals(title, ((OrderBean) grid.getAdapter().getItem(0)).getTitle());
		// Tapping the panel opens the order detail with a URL that carries the numeric order id
		// and the member's auth.
		panel.performClick();
		assertTrue(started(screen, "url").matches(OrderInfoActivity.class.getName() + " .*a=orderInfo&id=\\d+&auth=.*"));
		screen.findViewById(R.id.btn_history_order).performClick();
		assertEquals(HistoryOrderActivity.class.getName() + " " + URL + "?a=getHistoryOrder&auth=" + user.getAuth(),
				started(screen, "url"));
		// Renew is visible for a fresh order. Confirming the dialog sends the renewal, after which
		// the button is hidden, a toast reports success and the panel heading gains the renewal
		// suffix.
		View renew = screen.findViewById(R.id.btn_renew);
		assertEquals(View.VISIBLE, renew.getVisibility());
		renew.performClick();
		AlertDialog ask = alert();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("续借后"));
		press(ask, DialogInterface.BUTTON_POSITIVE);
		TestSupport.idleUntil(() -> renew.getVisibility() == View.GONE);
		assertEquals("续借成功", ShadowToast.getTextOfLatestToast());
		assertEquals("最近一笔订单状态(续借订单)", line(panel, 0));
		// Reads the latest order back from the backend so that the renew flag is checked as
		// stored, not only as displayed.
		assertEquals(1, new JsonFormat().getNewOrder(get("getNewOrder", user)).getT().getRenew());
	}

	@Test
	public void ordersWithNoOrderIgnoreDetailAndRenewTaps() throws Exception {
		TestSupport.newMember(app);
		OrderActivity screen = Robolectric.buildActivity(OrderActivity.class).setup().get();
		// A fresh member has no order, so the screen only toasts; the wait keys on that exact
		// toast text.
		TestSupport.idleUntil(() -> "您还没有借阅订单".equals(ShadowToast.getTextOfLatestToast()));
		// Without an order both taps must do nothing, which the null next intent confirms.
		screen.findViewById(R.id.linear_process).performClick();
		screen.findViewById(R.id.btn_renew).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void historyListsOrdersAndTheirBooks() throws Exception {
		// The demo account already has several orders on the server, including the one whose
		// submit time is searched for below.
		UserBean demo = TestSupport.login(app, "demo", "123456");
		Intent intent = new Intent(app, HistoryOrderActivity.class).putExtra("url", URL + "?a=getHistoryOrder&auth=" + demo.getAuth());
		HistoryOrderActivity screen = Robolectric.buildActivity(HistoryOrderActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.listView);
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		// findIndexOfItemContainingText returns -1 when no row matches, so the row >= 0 check also
		// guards the getChildAt calls that follow.
		int row = shadowOf(list).findIndexOfItemContainingText("订单提交：2026-11-19 21:03");
		assertTrue(row >= 0 && list.getAdapter().getCount() >= 2);
		// populateItems lays the adapter rows out as child views, so getChildAt can return them.
		shadowOf(list).populateItems();
		assertEquals("本次订单绘本价值：99.80元", ((TextView) list.getChildAt(row).findViewById(R.id.tv_endtime)).getText().toString());
		shadowOf(list).performItemClick(row);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen is built from the intent the history screen started, so it loads
		// exactly the URL given in its "url" extra.
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, next).setup().get();
		ListView books = info.findViewById(R.id.listView);
		TestSupport.idleUntil(() -> books.getAdapter() != null);
		assertEquals(3, books.getAdapter().getCount());
		// The bookData URL check at the end expects this book to have id 4.
		int book = shadowOf(books).findIndexOfItemContainingText("《森林里的邮递员》");
		shadowOf(books).populateItems();
		View item = books.getChildAt(book);
		assertEquals("本人借阅次数：1次", ((TextView) item.findViewById(R.id.tv_selflendcount)).getText().toString());
		// Only the format of the two totals is checked, leaving their numbers free; the member's
		// own count is pinned to 1.
		assertTrue(((TextView) item.findViewById(R.id.tv_clickcount)).getText().toString().matches("总浏览次数：\\d+次"));
		assertTrue(((TextView) item.findViewById(R.id.tv_lendcount)).getText().toString().matches("总借阅次数：\\d+次"));
		shadowOf(books).performItemClick(book);
		assertTrue(started(info, "url").matches(BookInfoActivity.class.getName() + " .*a=bookData&id=4&auth=.*"));
	}

	@Test
	public void leaveTogglesDatesAndSubmits() throws Exception {
		UserBean user = TestSupport.newMember(app);
		LeaveActivity screen = Robolectric.buildActivity(LeaveActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listView);
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		assertTrue(text(screen, R.id.tv_alert).startsWith("请选择需要请假的配送日期"));
		// Submitting with no date selected is refused with a toast before any dialog appears.
		screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择请假日期", ShadowToast.getTextOfLatestToast());
		shadowOf(list).populateItems();
		// The row 1 checkbox is fetched once. Each item click toggles it, so two clicks leave it
		// unchecked.
		CheckBox second = list.getChildAt(1).findViewById(R.id.checkBox);
		shadowOf(list).performItemClick(1);
		assertTrue(second.isChecked());
		shadowOf(list).performItemClick(1);
		assertFalse(second.isChecked());
		// Only row 0 ends up checked, so the submit covers date 0 and must leave date 1 on the
		// delivery list.
		shadowOf(list).performItemClick(0);
		String date = ((LeaveBean) list.getAdapter().getItem(0)).getSendtime(), kept = ((LeaveBean) list.getAdapter().getItem(1)).getSendtime();
		screen.findViewById(R.id.btn_submit).performClick();
		AlertDialog done = alert();
		assertEquals("请假成功，" + date + "将不再配送图书", shadowOf(done).getMessage().toString());
		press(done, DialogInterface.BUTTON_POSITIVE);
		// Confirming the success dialog finishes the screen.
		assertTrue(screen.isFinishing());
		// Reads the remaining delivery dates from the backend: the leave date is gone while the
		// untouched date stays.
		String left = get("getLeave", user);
		assertTrue(!left.contains(date) && left.contains(kept));
	}

	@Test
	public void staleAuthClearsUserAndCloses() {
		// Both screens check the stored auth on load. For a bad auth each must toast, clear the
		// stored user and finish.
		Class<?>[] screens = { OrderActivity.class, LeaveActivity.class };
		for (Class<?> c : screens) {
			UserBean stale = new UserBean();
			stale.setName("demo");
			stale.setAuth("stale");
			// A stored name with an invalid auth looks logged in locally, so only the server's
			// answer reveals that it is stale.
			new SharedPrefs().setUserInfo(stale, app);
			Activity screen = Robolectric.buildActivity(c.asSubclass(Activity.class)).setup().get();
			TestSupport.idleUntil(screen::isFinishing);
			assertEquals("您还没有登录或登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
			// After clearing, getUserInfo yields empty strings rather than null, which RulesTest
			// also checks.
			assertEquals("", new SharedPrefs().getUserInfo(app).getName());
		}
	}
}
