/*
 * Holds a book within an order: its title, image address, link and three counts, all kept as
 * strings.
 */
package com.dorralin.bean;

/**
 * 订单中的图书
 */
public class OrderInfoBean {

	private String title;
	/**
	 * The counts are strings, so any arithmetic or sorting on them needs parsing first.
	 */
	private String clickCount;
	private String lendCount;
	private String selfLendCount;
	private String img;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getClickCount() {
		return clickCount;
	}

	public void setClickCount(String clickCount) {
		this.clickCount = clickCount;
	}

	public String getLendCount() {
		return lendCount;
	}

	public void setLendCount(String lendCount) {
		this.lendCount = lendCount;
	}

	public String getSelfLendCount() {
		return selfLendCount;
	}

	public void setSelfLendCount(String selfLendCount) {
		this.selfLendCount = selfLendCount;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
