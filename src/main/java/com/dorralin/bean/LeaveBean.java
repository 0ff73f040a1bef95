/*
 * Holds one date string, sendtime, which LeaveAdapter shows in each row.
 */
package com.dorralin.bean;

/**
 * 可请假的送书日期
 */
public class LeaveBean {

	private String sendtime;

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
}
