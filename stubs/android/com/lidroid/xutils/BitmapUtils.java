// Stand-in for xUtils 2's BitmapUtils, written from this app's callers: display(View, url[, config])
// shows the loading drawable, then loads the image from the disk cache (or downloads it there first)
// on a worker thread and sets it on the main thread (ImageView: bitmap, other views: background);
// configDefaultLoadingImage(resId); getBitmapFileFromDiskCache(url) for ViewPagerActivity's save.
// Files live in BitmapGlobalConfig.getInstance(context, null).getDiskCachePath(), named md5(url).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private static final int TIMEOUT = 15 * 1000;
	/** The last url asked for each view (main thread only), so a recycled list row keeps its newest image. */
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

	private final Context context;
	private int defaultLoadingResId;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		this.defaultLoadingResId = resId;
		return this;
	}

	public void display(View view, String url) {
		display(view, url, null);
	}

	public void display(final View view, final String url, BitmapDisplayConfig config) {
		if (view == null)
			return;
		Drawable loading = config != null ? config.getLoadingDrawable() : null;
		if (loading == null && defaultLoadingResId != 0)
			loading = context.getResources().getDrawable(defaultLoadingResId);
		if (loading != null)
			setDrawable(view, loading);

		PENDING.put(view, url);
		if (url == null || url.length() == 0)
			return;
		final File dir = new File(BitmapGlobalConfig.getInstance(context, null).getDiskCachePath());
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		HttpUtils.EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = load(dir, url);
				if (bitmap == null)
					return;
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (!url.equals(PENDING.get(view)))
							return;
						PENDING.remove(view);
						if (view instanceof ImageView)
							((ImageView) view).setImageBitmap(bitmap);
						else
							setDrawable(view, new BitmapDrawable(context.getResources(), bitmap));
					}
				});
			}
		});
	}

	/** The cached file of url, or null when it has not been downloaded. */
	public File getBitmapFileFromDiskCache(String url) {
		if (url == null || url.length() == 0)
			return null;
		File file = new File(BitmapGlobalConfig.getInstance(context, null).getDiskCachePath(), md5(url));
		return file.isFile() ? file : null;
	}

	@SuppressWarnings("deprecation")
	private static void setDrawable(View view, Drawable drawable) {
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(drawable);
		else
			view.setBackgroundDrawable(drawable);
	}

	/** Worker thread: the bitmap of url from the cache folder, downloading it first when missing; null on failure. */
	private static Bitmap load(File dir, String url) {
		File file = new File(dir, md5(url));
		if (!file.isFile() && !download(dir, url, file))
			return null;
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** Downloads url into a temporary file beside target, then renames it, so target is never half written. */
	private static boolean download(File dir, String url, File target) {
		if (!dir.exists())
			dir.mkdirs();
		HttpURLConnection conn = null;
		File temp = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() >= 300)
				return false;
			temp = File.createTempFile("download", ".tmp", dir);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
			}
			if (target.isFile() || temp.renameTo(target))
				return true;
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			if (temp != null && temp.exists())
				temp.delete();
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
