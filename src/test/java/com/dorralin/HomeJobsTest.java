/*
 * Covers the home tab, the lend tab, the topic list, and the home tab's fall-back when its index
 * cannot load, all against the local test server. MyApplication's shared title carries a search
 * from one tab to another. The static helpers here read a view's text or visibility, pop the next
 * started activity as one string, fetch the latest broadcast, fake a scroll to the list end and
 * find a row's status button. The other test classes import these helpers. Each test clears the
 * static HTTP cache first and waits on the main looper with idleUntil before asserting.
 */
package com.dorralin;

import static com.dorralin.TestSupport.URL;
import static com.dorralin.TestSupport.call;
import static com.dorralin.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorralin.activity.BookInfoActivity;
import com.dorralin.activity.MainActivity;
import com.dorralin.activity.TopicActivity;
import com.dorralin.activity.WebViewActivity;
import com.dorralin.app.MyApplication;
import com.dorralin.bean.BookInfoBean;
import com.dorralin.bean.UserBean;
import com.dorralin.data.SharedPrefs;
import com.dorralin.fragment.HomeFragment;
import com.dorralin.fragment.LendFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * MyApplication carries the search title that the home tab hands to the lend tab.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Otherwise GET answers stored by an earlier test would answer this test's loads.
		HttpUtils.sHttpCache.clear();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Pops the intent, so each call sees a given start only once; missing extras print as "null",
	 * which the regexes in the tests match.
	 */
	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName() + " " + next.getStringExtra("url") + " " + next.getStringExtra("title");
	}

	static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Throws when nothing has been broadcast yet.
		return sent.get(sent.size() - 1);
	}

	/**
	 * Calls the list's own scroll listener as if the last row were visible: with 5 rows it gets
	 * first 4, visible 1, total 5, which is the end-of-list case that asks for the next page.
	 */
	static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
		l.onScroll(list, list.getCount() - 1, 1, list.getCount());
	}

	static Button rowButton(ListView list, int position) {
		// Rows are laid out only while visible, so the list is moved to the row and the layout is
		// awaited first.
		list.setSelection(position);
		idleUntil(() -> list.getChildCount() > 0 && list.getLastVisiblePosition() >= position);
		// Children hold only visible rows, so the child index is the position minus the first
		// visible one; for example, row 6 with row 3 first is child 3.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.btn_status);
	}

	@Test
	public void homeShowsIndexGridAndHandsSearchToLendTab() throws Exception {
		HomeFragment home = Robolectric.buildActivity(HomeFragment.class).setup().get();
		LinearLayout dots = home.findViewById(R.id.pageControlLayout);
		ListView notices = home.findViewById(R.id.myListView);
		// The banner title is filled once the index loads, together with the notice adapter.
		idleUntil(() -> notices.getAdapter() != null && text(home, R.id.tv_name).length() > 0);
		assertEquals(4, dots.getChildCount());
		assertEquals("月亮船上的小兔", text(home, R.id.tv_name));
		// Four seconds on the main looper move the banner from the first book to the second, and
		// the focused dot moves to index 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("不想睡觉的小狮子", text(home, R.id.tv_name));
		assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertTrue(shown(home, R.id.btn_login));
		assertEquals("您还没有登录", text(home, R.id.tv_userinfo));

		((AdapterView<?>) home.findViewById(R.id.hHGallery)).performItemClick(null, 5, 5);
		// Gallery position 5 must open book id 2, with no title extra.
		assertTrue(started(home).matches(BookInfoActivity.class.getName() + " \\S+a=bookData&id=2&\\S+ null"));
		notices.performItemClick(null, 0, 0);
		assertTrue(started(home).matches(WebViewActivity.class.getName() + " \\S+/page/notice-\\d+\\.html 公告"));

		AdapterView<?> grid = home.findViewById(R.id.gridView);
		assertEquals(8, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		// Grid item 1 needs a member, so for a visitor it only shows a toast.
		assertEquals("您还没有登录,请先登录", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 5, 5);
		assertTrue(started(home).startsWith(TopicActivity.class.getName() + " "));
		grid.performItemClick(null, 4, 4);
		// Item 4 swaps the title bar for the search box.
		assertTrue(shown(home, R.id.et_search));
		assertFalse(shown(home, R.id.tv_title));
		((EditText) home.findViewById(R.id.et_search)).setText("小熊");
		home.findViewById(R.id.btn_search).performClick();
		// The search text is left in MyApplication for the lend tab, which opens through a
		// tab-change broadcast.
		assertEquals("小熊", app.getTitle());
		assertEquals(MainActivity.ACTION_CHANGE_TAB, lastBroadcast().getAction());
		assertEquals(R.id.radio_lend, lastBroadcast().getIntExtra("action", 0));

		TestSupport.login(app, "demo", "123456");
		// A new screen is built because the greeting is set when the screen starts.
		HomeFragment member = Robolectric.buildActivity(HomeFragment.class).setup().get();
		assertEquals("尊敬的会员demo您好，您已登录", text(member, R.id.tv_userinfo));
		assertFalse(shown(member, R.id.btn_login));
	}

	@Test
	public void lendSearchesTakesIntoBagAndReloadsOnAction() throws Exception {
		UserBean me = TestSupport.newMember(app);
		// Set before the lend tab opens, so the tab searches for this title and then clears it.
		app.setTitle("四季小熊");
		LendFragment lend = Robolectric.buildActivity(LendFragment.class).setup().get();
		ListView list = lend.findViewById(R.id.listView);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("", app.getTitle());

		// a next page still on its way when a new search starts is dropped
		((EditText) lend.findViewById(R.id.et_search)).setText("");
		lend.findViewById(R.id.btn_search).performClick();
		// An empty search lists a first page of 5 rows.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		scrollToEnd(list);
		((EditText) lend.findViewById(R.id.et_search)).setText("穿衣服");
		lend.findViewById(R.id.btn_search).performClick();
		// Gives the older next-page request time to answer after the new search has started, so
		// the count check proves that answer was dropped.
		Thread.sleep(500);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		BookInfoBean book = (BookInfoBean) list.getAdapter().getItem(0);
		int stock = book.getKucun();
		Button status = rowButton(list, 0);
		assertEquals("放入书包", status.getText().toString());
		// Taking a book lowers its stock by one on the server, and the refreshed row shows the new
		// stock.
		status.performClick();
		idleUntil(() -> list.getAdapter() != null && ((BookInfoBean) list.getAdapter().getItem(0)).getKucun() == stock - 1);
		assertEquals("已放入书包", ShadowToast.getTextOfLatestToast());
		assertEquals("已在书包", rowButton(list, 0).getText().toString());
		assertTrue(call(HttpMethod.GET, URL + "?a=getPacket", "auth", me.getAuth()).contains("我会自己穿衣服"));

		// Calling the take link again returns the book; the ACTION broadcast then makes the tab
		// reload, which brings back the stock and the button text.
		call(HttpMethod.GET, book.getTakePacket());
		lend.sendBroadcast(new Intent(LendFragment.ACTION));
		idleUntil(() -> list.getAdapter() != null && ((BookInfoBean) list.getAdapter().getItem(0)).getKucun() == stock);
		assertEquals("放入书包", rowButton(list, 0).getText().toString());
	}

	@Test
	public void topicPagesTakesIntoBagAndShowsNoData() throws Exception {
		UserBean me = TestSupport.newMember(app);
		TopicActivity topic = Robolectric.buildActivity(TopicActivity.class).setup().get();
		ListView list = topic.findViewById(R.id.listView);
		idleUntil(() -> list.getAdapter() != null);
		scrollToEnd(list);
		// The first page plus the next one give 7 topic rows.
		idleUntil(() -> list.getAdapter().getCount() == 7);
		BookInfoBean book = (BookInfoBean) list.getAdapter().getItem(6);
		assertEquals("小恐龙学分享", book.getTitle());
		rowButton(list, 6).performClick();
		idleUntil(() -> "已放入书包".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已在书包", rowButton(list, 6).getText().toString());
		assertEquals(LendFragment.ACTION, lastBroadcast().getAction());
		assertTrue(call(HttpMethod.GET, URL + "?a=getPacket", "auth", me.getAuth()).contains("小恐龙学分享"));
		// Returns the book, so the member's bag is left empty again.
		call(HttpMethod.GET, book.getTakePacket());

		HttpUtils.sHttpCache.setEnabled(HttpMethod.GET, true);
		// With GET caching on, this stored empty answer is served to the next topic screen in
		// place of the server's list.
		HttpUtils.sHttpCache.put(URL + "?a=getTopBook&auth=" + me.getAuth(),
				"{\"status\":1,\"msg\":\"\",\"isLogin\":1,\"lastpage\":\"\",\"nextpage\":\"\",\"totalpage\":0,\"totalrecords\":0,\"data\":[]}");
		TopicActivity empty = Robolectric.buildActivity(TopicActivity.class).setup().get();
		FrameLayout body = empty.findViewById(R.id.listViewParent);
		idleUntil(() -> !shown(empty, R.id.loadingView));
		// The last child of the list's parent is the view shown when there is no data.
		assertEquals(View.VISIBLE, body.getChildAt(body.getChildCount() - 1).getVisibility());
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeShowsItsMenuWhenTheIndexFails() throws Exception {
		// A company id with no library makes the index load fail with an error toast.
		new SharedPrefs().updateCompanyId(999, app);
		HomeFragment gone = Robolectric.buildActivity(HomeFragment.class).setup().get();
		// The menu in the scroll view is still shown, and the loading view is hidden.
		idleUntil(() -> shown(gone, R.id.scrollView));
		assertEquals("图书馆不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(gone, R.id.loadingView));
		// Set back to a real library before the offline case, so only the network is at fault
		// there.
		new SharedPrefs().updateCompanyId(1, app);
		// While the network is down, the screen must still reveal its menu.
		try (AutoCloseable down = TestSupport.networkDown("")) {
			HomeFragment offline = Robolectric.buildActivity(HomeFragment.class).setup().get();
			idleUntil(() -> shown(offline, R.id.scrollView));
		}
	}
}
