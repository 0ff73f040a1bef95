// Stand-in for xUtils 2's HttpException, written from this app's callers: they only receive it in
// RequestCallBack.onFailure and catch it (as Exception) around HttpUtils.sendSync.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
