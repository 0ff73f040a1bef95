// Stand-in for xUtils 2's BitmapGlobalConfig, written from this app's callers: MoreFragment asks
// getInstance(context, null).getDiskCachePath() to measure and clear the image cache, and
// BitmapUtils keeps its files in that same folder (default: <cache dir>/xBitmapCache).
package com.lidroid.xutils.bitmap;

import android.content.Context;

import java.io.File;

public class BitmapGlobalConfig {

	private final String diskCachePath;

	private BitmapGlobalConfig(String diskCachePath) {
		this.diskCachePath = diskCachePath;
	}

	/** The config for diskCachePath; null means the default folder xBitmapCache in the app's cache dir. */
	public static BitmapGlobalConfig getInstance(Context context, String diskCachePath) {
		if (diskCachePath == null || diskCachePath.length() == 0)
			diskCachePath = new File(context.getCacheDir(), "xBitmapCache").getAbsolutePath();
		return new BitmapGlobalConfig(diskCachePath);
	}

	/** The cache folder's path; the folder is created when missing. */
	public String getDiskCachePath() {
		File dir = new File(diskCachePath);
		if (!dir.exists())
			dir.mkdirs();
		return diskCachePath;
	}
}
