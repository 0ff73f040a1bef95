/*
 * Holds an institution's int id together with its title, image address and domain as strings, all
 * set from outside through plain setters.
 */
package com.dorralin.bean;

/**
 * 机构(图书馆)
 */
public class CompanyBean {

	private int id;
	private String title;
	private String img;
	private String domain;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
