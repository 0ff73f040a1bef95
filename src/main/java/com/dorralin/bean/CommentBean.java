/*
 * Holds one comment as strings: user name, star rating, text and creation time.
 */
package com.dorralin.bean;

/**
 * 图书评论
 */
public class CommentBean {

	private String username;
	/**
	 * A string such as "4"; CommentAdapter parses it and shows zero stars when parsing fails.
	 */
	private String star;
	private String content;
	private String intime;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIntime() {
		return intime;
	}

	public void setIntime(String intime) {
		this.intime = intime;
	}
}
