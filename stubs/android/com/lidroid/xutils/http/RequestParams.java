// Stand-in for xUtils 2's RequestParams, written from this app's callers: addQueryStringParameter
// (goes on the URL) and addBodyParameter (goes in a POST form body). HttpUtils reads them back.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> queryParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** The query parameters as name=value&..., URL-encoded UTF-8; "" when there are none. */
	public String getQueryString() {
		return encode(queryParams);
	}

	/** The body parameters as an x-www-form-urlencoded UTF-8 string; "" when there are none. */
	public String getBodyString() {
		return encode(bodyParams);
	}

	private static String encode(List<String[]> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(p[0] == null ? "" : p[0], "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
