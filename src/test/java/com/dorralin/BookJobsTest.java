/*
 * Drives the book detail, comment and image pager screens through Robolectric against the local
 * test server. Each test checks what the screen shows and what the server holds afterwards. The
 * static helpers look up a book's detail URL by title, open a screen with one extra, and read a
 * book's comments. Tests wait on the main looper with idleUntil before asserting. Screen results
 * are fed back by hand with receiveResult, so a comment posted straight to the server stands in
 * for what CommentActivity would send.
 */
package com.dorralin;

import static com.dorralin.HomeJobsTest.lastBroadcast;
import static com.dorralin.HomeJobsTest.shown;
import static com.dorralin.HomeJobsTest.started;
import static com.dorralin.HomeJobsTest.text;
import static com.dorralin.TestSupport.URL;
import static com.dorralin.TestSupport.call;
import static com.dorralin.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorralin.activity.BookInfoActivity;
import com.dorralin.activity.CommentActivity;
import com.dorralin.activity.ViewPagerActivity;
import com.dorralin.bean.CommentBean;
import com.dorralin.bean.UserBean;
import com.dorralin.data.JsonFormat;
import com.dorralin.fragment.LendFragment;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {
	@Before
	public void setUp() {
		// GET caching is a static setting shared by all tests, and some tests turn it on, so
		// answers stored by an earlier test are dropped first.
		HttpUtils.sHttpCache.clear();
	}

	/**
	 * Takes only the first hit of the title search, so the title must pick out the wanted book
	 * first.
	 */
	static String bookUrl(String auth, String title) throws Exception {
		return new JsonFormat().getBookList(call(HttpMethod.GET, URL + "?a=getBook", "auth", auth, "title", title)).getDataList().get(0).getUrl();
	}

	/**
	 * Only String and String[] extras are handled; any other value, null included, goes through
	 * the String cast.
	 */
	static <T extends android.app.Activity> T start(Class<T> screen, String key, Object value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (value instanceof String[])
			intent.putExtra(key, (String[]) value);
		else
			intent.putExtra(key, (String) value);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String comments(String bookUrl) throws Exception {
		// The comment list lives at the book URL with bookData swapped for getComment, so this
		// relies on the detail URL containing that word.
		return call(HttpMethod.GET, bookUrl.replace("bookData", "getComment"));
	}

	@Test
	public void bookInfoShowsBookReloadsCommentsAndTogglesPacketAndFavorite() throws Exception {
		UserBean me = TestSupport.newMember(RuntimeEnvironment.getApplication());
		String url = bookUrl(me.getAuth(), "月亮船");
		// Caching is on while the screen loads, so the comment count can only grow by one after
		// the result below if the screen's reload does not get the stored answer.
		HttpUtils.sHttpCache.setEnabled(HttpMethod.GET, true);
		BookInfoActivity info = start(BookInfoActivity.class, "url", url);
		ListView list = info.findViewById(R.id.listView);
		// The adapter is set only when loading finishes, so both the scroll view and the adapter
		// are awaited before counts are read.
		idleUntil(() -> shown(info, R.id.scrollView) && list.getAdapter() != null);
		assertEquals("月亮船上的小兔", text(info, R.id.tv_book_title));
		assertEquals("作者：林晓岚", text(info, R.id.tv_author));
		// There is one page dot per gallery image, and the same three images are handed to the
		// pager below.
		assertEquals(3, ((android.view.ViewGroup) info.findViewById(R.id.pageControlLayout)).getChildCount());
		assertTrue(shown(info, R.id.linear_bottom));
		assertFalse(shown(info, R.id.linear_cong));
		((AdapterView<?>) info.findViewById(R.id.hHGallery)).performItemClick(null, 1, 1);
		Intent gallery = shadowOf(info).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(3, gallery.getStringArrayExtra("imgs").length);

		// Counted before posting, so the reload must show exactly one more row, with the new
		// comment first.
		int count = list.getAdapter().getCount();
		assertTrue(count >= 3);
		assertTrue(shown(info, R.id.btn_comment));
		info.findViewById(R.id.btn_comment).performClick();
		Intent toComment = shadowOf(info).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), toComment.getComponent().getClassName());
		RequestParams params = new RequestParams();
		params.addBodyParameter("star", "5");
		// nanoTime keeps the text unique across runs, so the first row can be matched to this
		// post.
		params.addBodyParameter("content", "读了三遍还想读" + System.nanoTime());
		new HttpUtils().sendSync(HttpMethod.POST, toComment.getStringExtra("url"), params);
		// Result code 101 is what CommentActivity sets after a successful post, as the comment
		// test checks, and it makes this screen reload its comments.
		shadowOf(info).receiveResult(toComment, 101, null);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 1);
		assertTrue(((CommentBean) list.getAdapter().getItem(0)).getContent().startsWith("读了三遍还想读"));

		TextView packet = info.findViewById(R.id.tv_take_packet), favorite = info.findViewById(R.id.tv_take_favorite);
		String bag = URL + "?a=getPacket&auth=" + me.getAuth(), favorites = URL + "?a=getFavorite&auth=" + me.getAuth();
		// Each click toggles the book on the server, and the label flip is awaited before the bag
		// listing is read.
		packet.performClick();
		idleUntil(() -> "移出书包".equals(packet.getText().toString()));
		assertTrue(call(HttpMethod.GET, bag).contains("月亮船上的小兔"));
		// Adding to the bag tells the lend tab by broadcast, so its rows can refresh.
		assertEquals(LendFragment.ACTION, lastBroadcast().getAction());
		assertEquals("exits_packet", lastBroadcast().getStringExtra("action"));
		packet.performClick();
		idleUntil(() -> "放入书包".equals(packet.getText().toString()));
		assertFalse(call(HttpMethod.GET, bag).contains("月亮船上的小兔"));
		favorite.performClick();
		idleUntil(() -> "取消收藏".equals(favorite.getText().toString()));
		assertTrue(call(HttpMethod.GET, favorites).contains("月亮船上的小兔"));
		favorite.performClick();
		idleUntil(() -> "收藏".equals(favorite.getText().toString()));
		assertFalse(call(HttpMethod.GET, favorites).contains("月亮船上的小兔"));
		// This is read after both favourite clicks, and the latest broadcast must still carry the
		// value sent when the book left the bag.
		assertEquals("empty_packet", lastBroadcast().getStringExtra("action"));
	}

	@Test
	public void bookInfoShowsSeriesGridAndClosesWithoutUrl() throws Exception {
		// A series entry shows a grid of its volumes in place of the bottom bar and the comment
		// button.
		BookInfoActivity series = start(BookInfoActivity.class, "url", bookUrl("", "四季小熊系列"));
		AdapterView<?> grid = series.findViewById(R.id.myGridView);
		idleUntil(() -> shown(series, R.id.scrollView));
		assertTrue(shown(series, R.id.linear_cong));
		assertFalse(shown(series, R.id.linear_bottom));
		assertFalse(shown(series, R.id.btn_comment));
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		// Grid position 2 must open the book with id 10.
		assertTrue(started(series).contains("a=bookData&id=10&"));

		// Built with no intent extras, the screen shows an error toast and finishes at once.
		BookInfoActivity none = Robolectric.buildActivity(BookInfoActivity.class).setup().get();
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void commentNeedsStarsAndFiveCharsThenPosts() throws Exception {
		UserBean me = TestSupport.newMember(RuntimeEnvironment.getApplication());
		String url = bookUrl(me.getAuth(), "小恐龙");
		CommentActivity screen = start(CommentActivity.class, "url", new JsonFormat().getBookInfo(call(HttpMethod.GET, url)).getT().getComment_url());
		EditText content = screen.findViewById(R.id.etContent);
		screen.findViewById(R.id.btn_comment).performClick();
		// The checks run in order, rating first and then text length, so the two-character text is
		// refused only after a rating of 4 is set.
		assertEquals("您还没有给予星级评分", ShadowToast.getTextOfLatestToast());
		((RatingBar) screen.findViewById(R.id.ratingbar)).setRating(4);
		content.setText("好看");
		screen.findViewById(R.id.btn_comment).performClick();
		assertEquals("评论不能为空且不能少于5个字", ShadowToast.getTextOfLatestToast());
		String words = "小恐龙终于学会分享了" + System.nanoTime();
		content.setText(words);
		screen.findViewById(R.id.btn_comment).performClick();
		// Posting is async, and the screen finishes with result 101 once the server answers.
		idleUntil(screen::isFinishing);
		assertEquals(101, shadowOf(screen).getResultCode());
		CommentBean posted = new JsonFormat().getComment(comments(url)).getDataList().get(0);
		assertEquals(words, posted.getContent());
		// The server returns the star as text.
		assertEquals("4", posted.getStar());
	}

	@Test
	public void imagesPageAndSaveOnlyCachedOnes() throws Exception {
		// Saving writes to external storage, so the storage state is set to mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String img = "http://localhost:8088/img/book-3.png";
		// The second URL has no image, so only the first page can be saved.
		ViewPagerActivity pager = start(ViewPagerActivity.class, "imgs", new String[] {img, "http://localhost:8088/img/none"});
		ViewPager view = pager.findViewById(R.id.view_pager);
		assertEquals("1/2", text(pager, R.id.tv_num));
		BitmapUtils cache = new BitmapUtils(pager);
		// Saving needs the image in the bitmap disk cache, so both the cache entry and the shown
		// drawable are awaited.
		idleUntil(() -> cache.getBitmapFileFromDiskCache(img) != null && view.getChildCount() > 0
				&& ((PhotoView) view.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		pager.findViewById(R.id.btn_save).performClick();
		File album = new File(Environment.getExternalStorageDirectory(), "Camera/download");
		assertEquals("图片保存成功," + album + "/", ShadowToast.getTextOfLatestToast());
		// One save must add exactly one file to the album folder.
		assertEquals(1, album.listFiles().length);

		view.setCurrentItem(1);
		assertEquals("2/2", text(pager, R.id.tv_num));
		pager.findViewById(R.id.btn_save).performClick();
		// The second image never reached the disk cache, as the last line confirms, so its save
		// fails.
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertNull(cache.getBitmapFileFromDiskCache("http://localhost:8088/img/none"));
	}
}
