/*
 * Generic wrapper for a server reply. It holds either a single object in t or a list in dataList,
 * both of type T, plus status, messages and paging totals. RegisterActivity, for example, checks
 * status first and only then reads the list.
 */
package com.dorralin.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回数据的通用封装:状态、提示、登录状态、单个对象t、列表dataList及分页信息
 */
public class DataBeans<T> {

	private String msg;
	/**
	 * RegisterActivity treats 0 as a failed request and shows msg in that case.
	 */
	private int status;
	private int isLogin;
	private T t;
	/**
	 * 未设置前是空列表,调用方可以直接取size或addAll
	 */
	private List<T> dataList = new ArrayList<T>();
	/**
	 * lastPage and nextPage are strings, while totalPage and totalRecords are ints.
	 */
	private String lastPage;
	private String nextPage;
	private int totalPage;
	private int totalRecords;
	private String info;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public T getT() {
		return t;
	}

	public void setT(T t) {
		this.t = t;
	}

	public List<T> getDataList() {
		return dataList;
	}

	/**
	 * Passing null here replaces the empty default, after which getDataList returns null.
	 */
	public void setDataList(List<T> dataList) {
		this.dataList = dataList;
	}

	public String getLastPage() {
		return lastPage;
	}

	public void setLastPage(String lastPage) {
		this.lastPage = lastPage;
	}

	public String getNextPage() {
		return nextPage;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
