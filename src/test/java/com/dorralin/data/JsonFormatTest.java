package com.dorralin.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorralin.bean.BookInfoBean;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.OrderBean;
import com.dorralin.bean.PlanBean;
import com.dorralin.bean.UserBean;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JsonFormat's rules, run on Android's org.json. */
@RunWith(RobolectricTestRunner.class)
public class JsonFormatTest {
	static final String NET = "网络异常", PARSE = "数据解析错误";
	static final String PAGE = "status=1 msg isLogin=1 lastpage nextpage totalpage=2 totalrecords=9 data=";
	static final String LOGIN = "id companyid=3 username password auth intime";
	static final String PLAN = "deposit booknum id=5 lend_level lend_times price times title";
	static final String USER = "begintime endtime booknum lend_level lend_times name phone price sendtime address"
			+ " status title lend_finish_times lend_overage_times next_sendtime lend_booknum";
	static final String BOOK = "age author bookid=1 dangdang_url favorite img kucun=2 zhucong packet title"
			+ " takeFavorite takePacket theme url";
	static final String INFO = "status=1 msg isLogin=1 bookid=1 kucun=2 clickcount title theme age zhucong tprice"
			+ " author press summary dangdang_url comment_url favorite packet takeFavorite takePacket packaging"
			+ " imgs=" + a(o("img")) + " cong=";
	static final String ORDERS = "status=1 msg isLogin=1 data=" + a(o("title img url"));
	final JsonFormat f = new JsonFormat();

	/** Builds a JSON object: a token "k" gives "k":"k", a token "k=v" gives "k":v (v raw JSON, no spaces). */
	static String o(String spec) {
		StringBuilder b = new StringBuilder("{");
		for (String t : spec.split(" ")) {
			int e = t.indexOf('=');
			b.append(b.length() > 1 ? "," : "").append('"').append(e < 0 ? t : t.substring(0, e)).append("\":")
					.append(e < 0 ? '"' + t + '"' : t.substring(e + 1));
		}
		return b.append('}').toString();
	}

	static String a(String... items) {
		return "[" + String.join(",", items) + "]";
	}

	static void failed(DataBeans<?> d, String msg) {
		assertEquals(0, d.getStatus());
		assertEquals(msg, d.getMsg());
	}

	static Object intime(UserBean u) throws Exception {
		Field fl = UserBean.class.getDeclaredField("intime");
		fl.setAccessible(true);
		return fl.get(u);
	}

	@Test
	public void statusZeroFailsAnyOtherValueSucceeds() {
		DataBeans<UserBean> u = f.getUserInfo(o("status=0 msg isLogin=1 userInfo=" + o(USER)));
		assertEquals(0, u.getStatus());
		assertEquals("msg", u.getMsg());
		assertEquals(1, u.getIsLogin());
		assertNull(u.getT());
		DataBeans<PlanBean> p = f.getPlanBeans(o("status=0 msg data=" + a(o(PLAN))));
		assertEquals("msg", p.getMsg());
		assertTrue(p.getDataList().isEmpty());

		u = f.jsonForLogin(o("status=-1 msg data=" + o(LOGIN)));
		assertEquals(-1, u.getStatus());
		assertEquals("username", u.getT().getName());
		assertEquals(3, u.getT().getCompanyid());
		p = f.getPlanBeans(o("status=2 msg data=" + a(o(PLAN), o(PLAN))));
		assertEquals(2, p.getStatus());
		assertEquals(2, p.getDataList().size());
		assertEquals(5, p.getDataList().get(1).getId());

		DataBeans<OrderBean> n = f.getNewOrder(o(ORDERS + " lastOrder="
				+ o("intime img status renew_url renew=1 url dotime title process=" + a(o("dostatus dotime")))));
		assertEquals(1, n.getStatus());
		assertEquals("title", n.getDataList().get(0).getTitle());
		assertEquals("intime", n.getT().getCreateTime());
		assertEquals("dostatus", n.getT().getDataList().get(0).getStatus());
		assertEquals("dotime", n.getT().getDataList().get(0).getCreateTime());
		DataBeans<BookInfoBean> b = f.getBookInfo(o(INFO + a(o("title url img"))));
		assertEquals(1, b.getStatus());
		assertEquals("summary", b.getT().getSummary());
		assertArrayEquals(new String[] { "img" }, b.getT().getImgs());
		assertEquals("url", b.getDataList().get(0).getUrl());
	}

	@Test
	public void missingOrWronglyTypedKeyTurnsStatusToZeroWithItsMessage() {
		DataBeans<UserBean> l = f.jsonForLogin(o("status=1 msg data"));
		failed(l, NET);
		assertNull(l.getT());
		failed(f.jsonForLogin("{\"status\":1"), NET);
		failed(f.getPlanBeans(o("status=1 msg data=" + a(o(PLAN.replace("id=5", "id"))))), NET);
		failed(f.getComment(o(PAGE + a(o("content intime username")))), NET);
		failed(f.getBookInfo(o(INFO.replace("imgs=" + a(o("img")), "imgs=[\"img\"]") + "[]")), NET);

		failed(f.getLeaveBean(o("status=1 msg isLogin=1 data=" + a(o("sendtime")))), PARSE);
		failed(f.getCompany(o("status=1 msg isLogin=1 data=" + a(o("domain id img title")))), PARSE);
		failed(f.getOrderBean(o(PAGE + a(o("intime img dotime status url title")))), PARSE);
	}

	@Test
	public void whatStaysSetAfterAFailure() {
		DataBeans<BookInfoBean> l = f.getBookList(o(PAGE + a(o(BOOK), o(BOOK.replace("kucun=2", "kucun")))));
		failed(l, NET);
		assertEquals(1, l.getIsLogin());
		assertEquals("lastpage", l.getLastPage());
		assertEquals("nextpage", l.getNextPage());
		assertEquals(2, l.getTotalPage());
		assertEquals(9, l.getTotalRecords());
		assertTrue(l.getDataList().isEmpty());

		DataBeans<OrderBean> n = f.getNewOrder(o(ORDERS + " lastOrder=" + o("intime img")));
		failed(n, NET);
		assertEquals(1, n.getDataList().size());
		assertNull(n.getT());

		DataBeans<BookInfoBean> b = f.getBookInfo(o(INFO + a(o("title url img"), o("title url"))));
		failed(b, NET);
		assertEquals(1, b.getIsLogin());
		assertNull(b.getT());
		assertTrue(b.getDataList().isEmpty());
	}

	@Test
	public void userInfoIntimeIsOptionalAndIsLoginRequiredEvenAtStatusZero() throws Exception {
		String head = "status=1 msg isLogin=1 userInfo=";
		DataBeans<UserBean> u = f.getUserInfo(o(head + o(USER)));
		assertEquals(1, u.getStatus());
		assertEquals("lend_booknum", u.getT().getLend_booknum());
		assertNull(intime(u.getT()));
		u = f.getUserInfo(o(head + o(USER + " intime=null")));
		assertEquals(1, u.getStatus());
		assertNull(intime(u.getT()));
		assertEquals("intime", intime(f.getUserInfo(o(head + o(USER + " intime"))).getT()));

		failed(f.getUserInfo(o("status=0 msg")), NET);
	}

	@Test
	public void packetFavoriteAndKnowledgeFieldRoles() {
		DataBeans<BookInfoBean> p = f.getPacketBook(o("status=1 msg booknum=4 data="
				+ a(o("title img age theme deleteUrl moveFav url"))));
		assertEquals(4, p.getTotalRecords());
		assertNull(p.getLastPage());
		assertEquals("deleteUrl", p.getDataList().get(0).getPacket());
		assertEquals("moveFav", p.getDataList().get(0).getFavorite());

		BookInfoBean v = f.getFavoriteBook(o(PAGE + a(o("title img age theme movePacket deleteFav url"))))
				.getDataList().get(0);
		assertEquals("movePacket", v.getPacket());
		assertEquals("deleteFav", v.getFavorite());

		assertEquals("content", f.getKnowledge(o(PAGE + a(o("title img content url")))).getDataList().get(0)
				.getSummary());
	}
}
