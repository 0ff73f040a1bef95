/*
 * Describes one cell of a menu grid: a title, a drawable id, a destination object that is a
 * fragment or activity instance, an optional url and a login flag. getGridView builds the fixed
 * list of eight cells in display order, creating new destination instances on each call. Five
 * cells set isLogin to 1. The search, recommendation and contact cells keep the default of 0, and
 * only the contact cell carries a url.
 */
package com.dorralin.bean;

import com.dorralin.R;
import com.dorralin.activity.FavoriteActivity;
import com.dorralin.activity.LeaveActivity;
import com.dorralin.activity.OrderActivity;
import com.dorralin.activity.PacketActivity;
import com.dorralin.activity.TopicActivity;
import com.dorralin.activity.WebViewActivity;
import com.dorralin.fragment.LendFragment;
import com.dorralin.fragment.UserFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来装GridView里面数据的bean类
 *
 */
public class GridViewBean {
	
	private String title;
	
	private int img;
	
	/**
	 * Holds an instance of the destination fragment or activity, created in getGridView.
	 */
	private Object object;
	
	private String url;//如果object是webview，就必须对url进行赋值了
	
	/**
	 * Cells that never call setIsLogin keep the int default of 0.
	 */
	private int isLogin;//为1时就必须登录判断，0时就可以直接跳转
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * Uses none of this instance's fields. Each call returns a new list with new beans and new
	 * destination instances, in the order the grid shows them.
	 */
	public List<GridViewBean> getGridView(){
		List<GridViewBean> dataList = new ArrayList<GridViewBean>();
		
		// The variable is reassigned to a new bean before each cell, so no two list entries share
		// an object.
		GridViewBean gridViewBean = new GridViewBean();
		UserFragment userFragment = new UserFragment();
		gridViewBean.setObject(userFragment);
		gridViewBean.setImg(R.drawable.grid_user);
		gridViewBean.setIsLogin(1);
		gridViewBean.setTitle("会员信息");
		dataList.add(gridViewBean);
		
		OrderActivity orderActivity = new OrderActivity();
		gridViewBean = new GridViewBean();
		gridViewBean.setObject(orderActivity);
		gridViewBean.setImg(R.drawable.grid_order);
		gridViewBean.setIsLogin(1);
		gridViewBean.setTitle("我的订单");
		dataList.add(gridViewBean);
		
		PacketActivity packetActivity = new PacketActivity();
		gridViewBean = new GridViewBean();
		gridViewBean.setObject(packetActivity);
		gridViewBean.setImg(R.drawable.grid_packet);
		gridViewBean.setIsLogin(1);
		gridViewBean.setTitle("我的书包");
		dataList.add(gridViewBean);
		
		FavoriteActivity favoriteActivity = new FavoriteActivity();
		gridViewBean = new GridViewBean();
		gridViewBean.setObject(favoriteActivity);
		gridViewBean.setImg(R.drawable.grid_favorite);
		gridViewBean.setIsLogin(1);
		gridViewBean.setTitle("我的收藏");
		dataList.add(gridViewBean);
		
		// setIsLogin is not called here, so this cell opens without a login check.
		LendFragment lendFragment = new LendFragment();
		gridViewBean = new GridViewBean();
		gridViewBean.setObject(lendFragment);
		gridViewBean.setImg(R.drawable.grid_search);
		gridViewBean.setTitle("绘本搜索");
		dataList.add(gridViewBean);
		
		TopicActivity topicActivity = new TopicActivity();
		gridViewBean = new GridViewBean();
		gridViewBean.setObject(topicActivity);
		gridViewBean.setImg(R.drawable.grid_topic);
		gridViewBean.setTitle("绘本推荐");
		dataList.add(gridViewBean);
		
		LeaveActivity leaveActivity = new LeaveActivity();
		gridViewBean = new GridViewBean();
		gridViewBean.setObject(leaveActivity);
		gridViewBean.setImg(R.drawable.grid_leave);
		gridViewBean.setIsLogin(1);
		gridViewBean.setTitle("会员请假");
		dataList.add(gridViewBean);
		
		// This is the only cell given a url, which its WebViewActivity destination needs, so every
		// other cell's url stays null.
		WebViewActivity webViewActivity = new WebViewActivity();
		gridViewBean = new GridViewBean();
		gridViewBean.setObject(webViewActivity);
		gridViewBean.setUrl("http://www.app-host.example/index.php?s=/Android/contect");
		gridViewBean.setImg(R.drawable.grid_connect);
		gridViewBean.setTitle("联系我们");
		dataList.add(gridViewBean);
		
		return dataList;
	}
	
}
