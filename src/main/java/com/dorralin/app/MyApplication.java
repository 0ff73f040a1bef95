/*
 * Keeps one shared title string in the application object, so it lasts only as long as the
 * process.
 */
package com.dorralin.app;

import android.app.Application;

/**
 * 全局Application,在首页和借阅页之间传递搜索的绘本名
 */
public class MyApplication extends Application {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
