/*
 * Holds one order as strings plus an int renew value. It can also nest a list of OrderBean entries
 * describing the order's processing steps. OrderAdapter reads only title and img.
 */
package com.dorralin.bean;

import java.util.List;

/**
 * 订单;订单的处理流程也用本类,放在dataList中
 */
public class OrderBean {

	private String title;
	private String img;
	private String url;
	private String createTime;
	private String endTime;
	private String status;
	private String price;
	/**
	 * An int, unlike the other fields here; renew_url is kept next to it.
	 */
	private int renew;
	private String renew_url;
	/**
	 * Uses the same type as the outer order, so each processing step has the same fields; it stays
	 * null until set.
	 */
	private List<OrderBean> dataList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getRenew() {
		return renew;
	}

	public void setRenew(int renew) {
		this.renew = renew;
	}

	public String getRenew_url() {
		return renew_url;
	}

	public void setRenew_url(String renew_url) {
		this.renew_url = renew_url;
	}

	public List<OrderBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<OrderBean> dataList) {
		this.dataList = dataList;
	}
}
