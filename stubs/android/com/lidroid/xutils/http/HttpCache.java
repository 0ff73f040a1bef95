// Stand-in for xUtils 2's HttpCache, written from this app's callers: the screens call clear() and
// setEnabled(HttpMethod, boolean) on HttpUtils.sHttpCache. GET answers are kept by full URL for 60 s
// while GET is enabled (the default).
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class HttpCache {

	private static final long EXPIRY_MS = 60 * 1000;

	private final Map<String, Entry> entries = new HashMap<String, Entry>();
	private final EnumSet<HttpMethod> enabled = EnumSet.of(HttpMethod.GET);

	public synchronized void clear() {
		entries.clear();
	}

	public synchronized void setEnabled(HttpMethod method, boolean enable) {
		if (enable)
			enabled.add(method);
		else
			enabled.remove(method);
	}

	public synchronized boolean isEnabled(HttpMethod method) {
		return enabled.contains(method);
	}

	/** The cached answer for key, or null when there is none or it is older than 60 s. */
	public synchronized String get(String key) {
		Entry entry = entries.get(key);
		if (entry == null)
			return null;
		if (System.currentTimeMillis() - entry.time > EXPIRY_MS) {
			entries.remove(key);
			return null;
		}
		return entry.body;
	}

	public synchronized void put(String key, String body) {
		entries.put(key, new Entry(body, System.currentTimeMillis()));
	}

	private static class Entry {
		final String body;
		final long time;

		Entry(String body, long time) {
			this.body = body;
			this.time = time;
		}
	}
}
