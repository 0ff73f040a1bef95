/*
 * Helpers shared by the tests. idleUntil polls the paused main looper, and networkDown swaps the
 * JVM-wide ProxySelector to drop chosen requests. call sends requests to the local backend at URL
 * through xUtils HttpUtils, and the other helpers build on it: newMember registers and then calls
 * login, which writes the user and library into SharedPrefs, and takeBooks pages through books and
 * fills the bag. Both network helpers clear HttpUtils.sHttpCache so that a cached GET answer does
 * not hide a server change or a dropped request.
 */
package com.dorralin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorralin.bean.BookInfoBean;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.UserBean;
import com.dorralin.data.JsonFormat;
import com.dorralin.data.SharedPrefs;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared test helpers: idle the paused main looper until a condition holds (bounded), and talk to the
 * backend stand-in the way the app does.
 */
public class TestSupport {
	public static final String URL = "http://localhost:8088/api";

	/** Idles the main looper with short sleeps until cond is true; fails after 15 s. */
	public static void idleUntil(Callable<Boolean> cond) {
		// The deadline is checked only after the condition fails, so a condition that is already
		// true still returns even when late. The 15000 ms bound covers the whole wait.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Idling runs posted main-thread work such as HTTP callbacks; the sleep below
				// gives background threads time to post more.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(cond.call()))
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("condition not reached in time");
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Until the returned switch is closed, the network drops each request whose URL holds urlPart ("" for
	 * all): it goes to a proxy that closes the connection, so the app's callback gets onFailure.
	 */
	public static AutoCloseable networkDown(final String urlPart) throws IOException {
		// Port 0 lets the system pick a free port. Every connection accepted there is closed at
		// once, so the HTTP client sees a failure.
		final ServerSocket drop = new ServerSocket(0);
		Thread dropper = new Thread(() -> {
			try {
				while (true)
					drop.accept().close();
			} catch (IOException closed) {
			}
		});
		// A daemon thread, so an unclosed switch does not keep the JVM alive.
		dropper.setDaemon(true);
		dropper.start();
		// The previous selector is kept so that closing the switch restores it.
		final ProxySelector before = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Matching is a plain substring test on the whole URI. An empty urlPart matches
				// every URI, so all requests go to the drop proxy.
				return List.of(uri.toString().contains(urlPart)
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", drop.getLocalPort())) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		// Cleared so that a GET answered earlier goes to the network again and gets dropped.
		HttpUtils.sHttpCache.clear();
		return () -> {
			ProxySelector.setDefault(before);
			drop.close();
		};
	}

	/** A GET or POST to the stand-in, as the app sends it; returns the body. */
	public static String call(HttpRequest.HttpMethod method, String url, String... keyValues) throws Exception {
		RequestParams params = new RequestParams();
		// keyValues is read as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			// POST sends the pairs as form body fields; every other method sends them as query
			// parameters.
			if (method == HttpRequest.HttpMethod.POST)
				params.addBodyParameter(keyValues[i], keyValues[i + 1]);
			else
				params.addQueryStringParameter(keyValues[i], keyValues[i + 1]);
		}
		HttpUtils.sHttpCache.clear();
		return new HttpUtils().sendSync(method, url, params).readString();
	}

	/** Registers a new member of library 1 (so that a test has its own bag and orders), logs in and stores it. */
	public static UserBean newMember(Context context) throws Exception {
		// nanoTime gives a new username on every call, so each test gets a member with an empty
		// bag and no orders.
		String name = "t" + System.nanoTime();
		String body = call(HttpRequest.HttpMethod.GET, URL + "?a=getPlan&cid=1");
		// Registers on the first plan that library 1 offers.
		String planId = String.valueOf(new JsonFormat().getPlanBeans(body).getDataList().get(0).getId());
		// The password is sent hashed, as login hashes it, so a later login with the plain
		// "123456" matches.
		call(HttpRequest.HttpMethod.POST, URL + "?a=doRegister", "cid", "1", "planid", planId, "username", name,
				"password", Utility.md5("123456"), "name", "测试会员", "phone", "13800000000", "address", "测试路1号");
		return login(context, name, "123456");
	}

	/** Logs in through the stand-in and stores the user and library as LoginActivity does. */
	public static UserBean login(Context context, String name, String password) throws Exception {
		String body = call(HttpRequest.HttpMethod.POST, URL + "?a=doLogin", "username", name, "password",
				Utility.md5(password), "client", "android", "alias", "test");
		DataBeans<UserBean> dataBeans = new JsonFormat().jsonForLogin(body);
		// Any status other than 1 fails the test with the server's message.
		if (dataBeans.getStatus() != 1)
			throw new AssertionError("login failed: " + dataBeans.getMsg());
		SharedPrefs sharedPrefs = new SharedPrefs();
		sharedPrefs.setUserInfo(dataBeans.getT(), context);
		// Also stores the library id the server returned for this user.
		sharedPrefs.updateCompanyId(dataBeans.getT().getCompanyid(), context);
		return dataBeans.getT();
	}

	/** Every book of the lend list as the member sees it (all pages of getBook). */
	public static List<BookInfoBean> books(UserBean user) throws Exception {
		List<BookInfoBean> books = new ArrayList<BookInfoBean>();
		// Follows getNextPage until it returns an empty string; a null next page would throw here.
		for (String url = URL + "?a=getBook&auth=" + user.getAuth(); url.length() > 0;) {
			DataBeans<BookInfoBean> page = new JsonFormat().getBookList(call(HttpRequest.HttpMethod.GET, url));
			books.addAll(page.getDataList());
			url = page.getNextPage();
		}
		return books;
	}

	/** Puts the n single books with the most stock into the member's bag through their takePacket URLs; returns their titles. */
	public static List<String> takeBooks(UserBean user, int n) throws Exception {
		List<BookInfoBean> books = books(user);
		// Drops books with no stock and those whose zhucong is "2", then sorts the rest by stock,
		// highest first.
		books.removeIf(b -> b.getKucun() < 1 || "2".equals(b.getZhucong()));
		books.sort((a, b) -> b.getKucun() - a.getKucun());
		List<String> titles = new ArrayList<String>();
		// subList throws if fewer than n books remain after filtering.
		for (BookInfoBean b : books.subList(0, n)) {
			// The takePacket URL comes from the list fetched with the member's auth; any answer
			// without status 1 fails the test.
			if (!call(HttpRequest.HttpMethod.GET, b.getTakePacket()).contains("\"status\":1"))
				throw new AssertionError("takePacket failed: " + b.getTitle());
			titles.add(b.getTitle());
		}
		return titles;
	}
}
