// Stand-in for xUtils 2's BitmapDisplayConfig, written from this app's callers: the adapters set a
// loading drawable with setLoadingDrawable(Drawable); BitmapUtils reads it back.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {

	private Drawable loadingDrawable;

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}
}
