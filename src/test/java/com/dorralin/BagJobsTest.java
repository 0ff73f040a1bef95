package com.dorralin;

import static com.dorralin.MemberJobsTest.press;
import static com.dorralin.MemberJobsTest.text;
import static com.dorralin.TestSupport.URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorralin.activity.ConfirmOrderActivity;
import com.dorralin.activity.FavoriteActivity;
import com.dorralin.activity.PacketActivity;
import com.dorralin.activity.UpdateAddrActivity;
import com.dorralin.bean.BookInfoBean;
import com.dorralin.bean.UserBean;
import com.dorralin.data.JsonFormat;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The bag, confirming an order, favorites. */
@RunWith(RobolectricTestRunner.class)
public class BagJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	static void clickInRow(ListView list, int row, int id) {
		shadowOf(list).populateItems();
		list.getChildAt(row).findViewById(id).performClick();
	}

	static String get(String action, UserBean user) throws Exception {
		return TestSupport.call(HttpMethod.GET, URL + "?a=" + action + "&auth=" + user.getAuth());
	}

	@Test
	public void bagRemovesMovesSubmitsAndClears() throws Exception {
		UserBean user = TestSupport.newMember(app);
		List<String> titles = TestSupport.takeBooks(user, 3);
		PacketActivity screen = Robolectric.buildActivity(PacketActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listView);
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		assertEquals("我的书包【3】", text(screen, R.id.tv_title));
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText(titles.get(0)));
		clickInRow(list, 0, R.id.btn_delete);
		TestSupport.idleUntil(() -> text(screen, R.id.tv_title).equals("我的书包【2】"));
		assertEquals("已从书包移除", ShadowToast.getTextOfLatestToast());
		clickInRow(list, 0, R.id.btn_move);
		TestSupport.idleUntil(() -> text(screen, R.id.tv_title).equals("我的书包【1】"));
		assertEquals("已移入收藏夹", ShadowToast.getTextOfLatestToast());
		assertTrue(get("getFavorite", user).contains(titles.get(1)));
		assertEquals(titles.get(2), new JsonFormat().getPacketBook(get("getPacket", user)).getDataList().get(0).getTitle());
		screen.findViewById(R.id.tv_post_order).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还可以添加2本书，是否现在提交订单？", shadowOf(ask).getMessage().toString());
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(URL + "?a=confirmOrder&auth=" + user.getAuth(), next.getStringExtra("url"));
		ViewGroup parent = screen.findViewById(R.id.listViewParent);
		int views = parent.getChildCount();
		screen.findViewById(R.id.tv_clear_packet).performClick();
		TestSupport.idleUntil(() -> text(screen, R.id.tv_title).equals("我的书包【0】"));
		assertEquals("书包已清空", ShadowToast.getTextOfLatestToast());
		assertEquals(views + 1, parent.getChildCount());
		assertEquals(0, new JsonFormat().getPacketBook(get("getPacket", user)).getDataList().size());
	}

	@Test
	public void confirmOrderShowsBagChangesAddressAndOrders() throws Exception {
		UserBean user = TestSupport.newMember(app);
		String title = TestSupport.takeBooks(user, 1).get(0);
		Intent intent = new Intent(app, ConfirmOrderActivity.class).putExtra("url", URL + "?a=confirmOrder&auth=" + user.getAuth());
		Activity back = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
		back.findViewById(R.id.btn_modify_packet).performClick();
		assertTrue(back.isFinishing());
		ConfirmOrderActivity screen = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
		TestSupport.idleUntil(() -> text(screen, R.id.tv_jieyue).equals("您本次要借阅的图书(共1本)"));
		assertEquals("联系人：测试会员", text(screen, R.id.tv_name));
		assertEquals("联系电话：13800000000", text(screen, R.id.tv_phone));
		assertEquals(0, shadowOf((ListView) screen.findViewById(R.id.listView)).findIndexOfItemContainingText(title));
		screen.findViewById(R.id.btn_modify_address).performClick();
		ShadowActivity.IntentForResult addr = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(UpdateAddrActivity.class.getName(), addr.intent.getComponent().getClassName());
		TestSupport.call(HttpMethod.POST, URL + "?a=updateAddress", "auth", user.getAuth(), "address", "新街3号", "name", "测试会员",
				"phone", "13800000000");
		shadowOf(screen).receiveResult(addr.intent, Activity.RESULT_OK, null);
		TestSupport.idleUntil(() -> text(screen, R.id.tv_address).equals("配送地址：新街3号"));
		screen.findViewById(R.id.btn_post_order).performClick();
		TestSupport.idleUntil(screen::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下单成功"));
		assertEquals(title, new JsonFormat().getNewOrder(get("getNewOrder", user)).getDataList().get(0).getTitle());
		assertEquals(0, new JsonFormat().getPacketBook(get("getPacket", user)).getDataList().size());
	}

	@Test
	public void confirmOrderTellsWhenThePreviewFails() throws Exception {
		UserBean user = TestSupport.newMember(app);
		Intent intent = new Intent(app, ConfirmOrderActivity.class).putExtra("url", URL + "?a=confirmOrder&auth=" + user.getAuth());
		try (AutoCloseable down = TestSupport.networkDown("")) {
			Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup();
			TestSupport.idleUntil(() -> app.getString(R.string.msg_exception).equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void favoritesPageDeleteAndMoveToBag() throws Exception {
		UserBean user = TestSupport.newMember(app);
		FavoriteActivity none = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ViewGroup parent = none.findViewById(R.id.listViewParent);
		TestSupport.idleUntil(() -> parent.getChildCount() == 3);
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		List<BookInfoBean> books = TestSupport.books(user);
		books.removeIf(b -> "2".equals(b.getZhucong()));
		books.sort((a, b) -> b.getKucun() - a.getKucun());
		for (int i = 5; i >= 0; i--)
			TestSupport.call(HttpMethod.GET, books.get(i).getTakeFavorite());
		FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listView);
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		assertEquals("我的收藏【6】", text(screen, R.id.tv_title));
		assertEquals(5, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 6);
		assertEquals(5, shadowOf(list).findIndexOfItemContainingText(books.get(5).getTitle()));
		clickInRow(list, 1, R.id.btn_delete);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		clickInRow(list, 0, R.id.btn_move);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("已放入书包", ShadowToast.getTextOfLatestToast());
		assertEquals("我的收藏【4】", text(screen, R.id.tv_title));
		String favorites = get("getFavorite", user);
		assertEquals(4, new JsonFormat().getFavoriteBook(favorites).getTotalRecords());
		assertTrue(!favorites.contains(books.get(0).getTitle()) && !favorites.contains(books.get(1).getTitle()));
		assertEquals(books.get(0).getTitle(), new JsonFormat().getPacketBook(get("getPacket", user)).getDataList().get(0).getTitle());
		get("deletePacket&bookid=-1", user);
	}
}
