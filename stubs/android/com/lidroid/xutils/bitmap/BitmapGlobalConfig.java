// Stand-in for xUtils 2's BitmapGlobalConfig, written from this app's callers: MoreFragment asks
// getInstance(context, null).getDiskCachePath() to measure and clear the image cache, and
// BitmapUtils keeps its files in that same folder (default: <cache dir>/xBitmapCache).
package com.lidroid.xutils.bitmap;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BitmapGlobalConfig {

	private static final Map<String, BitmapGlobalConfig> INSTANCES = new HashMap<String, BitmapGlobalConfig>();

	private final String diskCachePath;

	private BitmapGlobalConfig(String diskCachePath) {
		this.diskCachePath = diskCachePath;
	}

	/** The config for diskCachePath; null means the default folder xBitmapCache in the app's cache dir. */
	public static synchronized BitmapGlobalConfig getInstance(Context context, String diskCachePath) {
		String path = diskCachePath;
		if (path == null || path.length() == 0)
			path = new File(context.getCacheDir(), "xBitmapCache").getAbsolutePath();
		BitmapGlobalConfig config = INSTANCES.get(path);
		if (config == null) {
			config = new BitmapGlobalConfig(path);
			INSTANCES.put(path, config);
		}
		return config;
	}

	/** The cache folder's path; the folder is created when missing. */
	public String getDiskCachePath() {
		File dir = new File(diskCachePath);
		if (!dir.exists())
			dir.mkdirs();
		return diskCachePath;
	}
}
