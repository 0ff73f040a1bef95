/*
 * Covers the knowledge list, the web page screen, the clearing of the HTTP cache by the user tab's
 * reload, and paging on every list screen when the next page is empty or fails. Lists are driven
 * with HomeJobsTest's scrollToEnd. Each screen's private isLoading field is read by reflection, so
 * the loops wait until a screen is idle before asking for more. The static HTTP cache is cleared
 * before each test because some tests turn GET caching on.
 */
package com.dorralin;

import static com.dorralin.HomeJobsTest.scrollToEnd;
import static com.dorralin.HomeJobsTest.started;
import static com.dorralin.HomeJobsTest.text;
import static com.dorralin.TestSupport.URL;
import static com.dorralin.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorralin.activity.FavoriteActivity;
import com.dorralin.activity.HistoryOrderActivity;
import com.dorralin.activity.TopicActivity;
import com.dorralin.activity.WebViewActivity;
import com.dorralin.bean.BookInfoBean;
import com.dorralin.bean.UserBean;
import com.dorralin.fragment.KnowledgeFragment;
import com.dorralin.fragment.LendFragment;
import com.dorralin.fragment.UserFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeJobsTest {
	@Before
	public void setUp() {
		HttpUtils.sHttpCache.clear();
	}

	@Test
	public void knowledgePagesAndOpensArticle() {
		KnowledgeFragment knowledge = Robolectric.buildActivity(KnowledgeFragment.class).setup().get();
		ListView list = knowledge.findViewById(R.id.listView);
		idleUntil(() -> list.getAdapter() != null);
		scrollToEnd(list);
		// The first page and one more make 7 articles.
		idleUntil(() -> list.getAdapter().getCount() == 7);
		list.performItemClick(null, 6, 6);
		// Row 6 opens the seventh article and passes no title.
		assertTrue(started(knowledge).matches(WebViewActivity.class.getName() + " \\S+/page/article-7\\.html null"));
	}

	@Test
	public void webViewShowsPageAndTitleAndBackCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", "http://localhost:8088/page/article-1.html").putExtra("title", "育儿知识");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("育儿知识", text(web, R.id.tv_title));
		// The screen loads the URL from its extra and shows the title extra in the title bar.
		assertEquals("http://localhost:8088/page/article-1.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.findViewById(R.id.btn_back).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void cachedGetIsAnsweredFromCacheUntilScreenClearsIt() throws Exception {
		UserBean me = TestSupport.newMember(RuntimeEnvironment.getApplication());
		// Turned on before the user tab loads, so the tab's answer is stored.
		HttpUtils.sHttpCache.setEnabled(HttpMethod.GET, true);
		UserFragment user = Robolectric.buildActivity(UserFragment.class).setup().get();
		idleUntil(() -> text(user, R.id.tv_address).equals("配送地址：测试路1号"));
		RequestParams change = new RequestParams();
		for (String[] kv : new String[][] {{"address", "缓存路2号"}, {"name", "测试会员"}, {"phone", "13800000000"}})
			change.addBodyParameter(kv[0], kv[1]);
		new HttpUtils().sendSync(HttpMethod.POST, URL + "?a=updateAddress&auth=" + me.getAuth(), change);
		// After the update, a fresh GET of the same user URL still returns the old address from
		// the cache.
		String cached = new HttpUtils().sendSync(HttpMethod.GET, user.getString(R.string.url_user) + "&auth=" + me.getAuth()).readString();
		assertTrue(cached.contains("测试路1号"));

		user.findViewById(R.id.btn_update_address).performClick();
		// Coming back from the address screen with RESULT_OK must reload past the stored answer
		// and show the new address.
		shadowOf(user).receiveResult(shadowOf(user).getNextStartedActivity(), Activity.RESULT_OK, null);
		idleUntil(() -> text(user, R.id.tv_address).equals("配送地址：缓存路2号"));
	}

	@Test
	public void pagingStopsAtEmptyNextpage() throws Exception {
		TestSupport.newMember(RuntimeEnvironment.getApplication());
		for (Class<? extends Activity> screen : new Class[] {LendFragment.class, TopicActivity.class, KnowledgeFragment.class}) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			ListView list = activity.findViewById(R.id.listView);
			// The field is read by reflection, so renaming it in any of these screens breaks the
			// test.
			Field loading = screen.getDeclaredField("isLoading");
			loading.setAccessible(true);
			// The lend list holds 12 rows in all, and the other two hold 7.
			int total = screen == LendFragment.class ? 12 : 7;
			// Scrolls only when a screen is idle and still short, so each page is asked for once;
			// the wait ends when the count reaches the total.
			idleUntil(() -> {
				boolean idle = list.getAdapter() != null && !(Boolean) loading.get(activity);
				if (idle && list.getCount() < total)
					scrollToEnd(list);
				return idle && list.getCount() == total;
			});
			scrollToEnd(list);
			// Once nextpage is empty, a further scroll to the end must not start a load.
			assertFalse(screen.getSimpleName(), (Boolean) loading.get(activity));
		}
	}

	@Test
	public void pagingGoesOnAfterAFailedPage() throws Exception {
		UserBean me = TestSupport.newMember(RuntimeEnvironment.getApplication());
		// Six favourites and six single-book orders give the favourite and history lists more rows
		// than the 5 of one page.
		for (BookInfoBean book : TestSupport.books(me).subList(0, 6))
			TestSupport.call(HttpMethod.GET, book.getTakeFavorite());
		for (int i = 0; i < 6; i++) {
			TestSupport.takeBooks(me, 1);
			TestSupport.call(HttpMethod.GET, URL + "?a=doOrder&auth=" + me.getAuth());
		}
		Intent history = new Intent(RuntimeEnvironment.getApplication(), HistoryOrderActivity.class)
				.putExtra("url", URL + "?a=getHistoryOrder&auth=" + me.getAuth());
		for (ActivityController<? extends Activity> screen : List.of(Robolectric.buildActivity(KnowledgeFragment.class),
				Robolectric.buildActivity(TopicActivity.class), Robolectric.buildActivity(FavoriteActivity.class),
				Robolectric.buildActivity(HistoryOrderActivity.class, history))) {
			Activity activity;
			ListView list;
			Field loading;
			// The next page fails: asked for by the list's own layout or by the user's scroll
			try (AutoCloseable down = TestSupport.networkDown("page=2")) {
				// Set up inside the block, so the page-2 request sent by the list's first layout
				// also fails.
				activity = screen.setup().get();
				list = activity.findViewById(R.id.listView);
				loading = activity.getClass().getDeclaredField("isLoading");
				loading.setAccessible(true);
				idleUntil(() -> list.getAdapter() != null && !(Boolean) loading.get(activity));
				scrollToEnd(list);
				idleUntil(() -> !(Boolean) loading.get(activity));
			}
			// The failed page adds nothing, leaving the first 5 rows.
			assertEquals(activity.getClass().getSimpleName(), 5, list.getCount());
			scrollToEnd(list);
			// Once the network is back, a new scroll must still load the next page.
			idleUntil(() -> list.getCount() > 5);
		}
	}
}
