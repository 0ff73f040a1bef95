/*
 * Holds one lending plan, an int id plus title, deposit, book count, price and lending limits as
 * strings, which RegisterActivity lists for the user to choose from.
 */
package com.dorralin.bean;

/**
 * 借阅套餐
 */
public class PlanBean {

	/**
	 * RegisterActivity sends this value as planid for the chosen plan.
	 */
	private int id;
	private String title;
	private String deposit;
	private String bookNum;
	private String price;
	private String times;
	private String lend_level;
	private String lend_times;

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

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public String getBookNum() {
		return bookNum;
	}

	public void setBookNum(String bookNum) {
		this.bookNum = bookNum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * times has only a setter here, so it can be stored but not read back through this class.
	 */
	public void setTimes(String times) {
		this.times = times;
	}

	public String getLend_level() {
		return lend_level;
	}

	public void setLend_level(String lend_level) {
		this.lend_level = lend_level;
	}

	public String getLend_times() {
		return lend_times;
	}

	public void setLend_times(String lend_times) {
		this.lend_times = lend_times;
	}
}
