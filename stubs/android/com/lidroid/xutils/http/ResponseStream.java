// Stand-in for xUtils 2's ResponseStream, written from this app's callers: HttpUtils.sendSync returns
// it and SplashActivity reads the body with readString(). The body is already read when it is made.
package com.lidroid.xutils.http;

import java.io.IOException;

public class ResponseStream {

	private final String body;

	public ResponseStream(String body) {
		this.body = body;
	}

	public String readString() throws IOException {
		return body;
	}
}
