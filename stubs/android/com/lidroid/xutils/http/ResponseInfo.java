// Stand-in for xUtils 2's ResponseInfo, written from this app's callers: they read only the public
// field result (the response body as a String).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
