package com.dorralin.bean;

/**
 * 用户信息(登录返回的账号数据与会员详情)
 */
public class UserBean {

	private String uid;
	private int companyid;
	private String name;
	private String password;
	private String auth;
	private String intime;
	private String alias;
	private String beginTime;
	private String endTime;
	private String bookNum;
	private String lend_level;
	private String lend_times;
	private String phone;
	private String price;
	private String sendtime;
	private String address;
	private String status;
	private String title;
	private String lend_finish_times;
	private String lend_overage_times;
	private String next_sendtime;
	private String lend_booknum;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setIntime(String intime) {
		this.intime = intime;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getBookNum() {
		return bookNum;
	}

	public void setBookNum(String bookNum) {
		this.bookNum = bookNum;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLend_finish_times() {
		return lend_finish_times;
	}

	public void setLend_finish_times(String lend_finish_times) {
		this.lend_finish_times = lend_finish_times;
	}

	public String getLend_overage_times() {
		return lend_overage_times;
	}

	public void setLend_overage_times(String lend_overage_times) {
		this.lend_overage_times = lend_overage_times;
	}

	public String getNext_sendtime() {
		return next_sendtime;
	}

	public void setNext_sendtime(String next_sendtime) {
		this.next_sendtime = next_sendtime;
	}

	public String getLend_booknum() {
		return lend_booknum;
	}

	public void setLend_booknum(String lend_booknum) {
		this.lend_booknum = lend_booknum;
	}
}
