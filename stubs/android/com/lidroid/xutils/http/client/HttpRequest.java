// Stand-in for xUtils 2's HttpRequest, written from this app's callers: they use only the nested
// enum HttpRequest.HttpMethod with GET and POST.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
