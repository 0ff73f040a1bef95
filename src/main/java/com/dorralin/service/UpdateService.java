package com.dorralin.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dorralin.R;
import com.dorralin.config.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包:在通知栏显示下载进度,下载完成后打开安装界面
 */
public class UpdateService extends Service {
	private static final int NOTIFICATION_ID = 0x1234;

	private Context context = this;
	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private Handler handler;
	private String title;
	private File updateFile;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int titleId = intent == null ? 0 : intent.getIntExtra("titleId", 0);
		title = titleId == 0 ? getString(R.string.app_name) : getString(titleId);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		handler = new Handler(Looper.getMainLooper());

		String url = Global.downloadUrl;
		File dir = Environment.getExternalStoragePublicDirectory(Global.downloadDir);
		updateFile = new File(dir, Uri.parse(url).getLastPathSegment() + "");

		// 下载中的通知,点击不做任何操作
		PendingIntent emptyIntent = PendingIntent.getActivity(context, 0, new Intent(),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("开始下载")
				.setContentTitle(title)
				.setContentText("0%")
				.setContentIntent(emptyIntent)
				.setOngoing(true);
		notificationManager.notify(NOTIFICATION_ID, builder.build());

		new Thread(new DownloadRunnable(url, dir)).start();
		return START_NOT_STICKY;
	}

	private class DownloadRunnable implements Runnable {
		private String url;
		private File dir;

		DownloadRunnable(String url, File dir) {
			this.url = url;
			this.dir = dir;
		}

		@Override
		public void run() {
			final boolean ok = download(url, dir);
			handler.post(new Runnable() {
				@Override
				public void run() {
					finishDownload(ok);
				}
			});
		}
	}

	/**
	 * 下载文件到updateFile,下载过程中更新通知栏的进度
	 */
	private boolean download(String downloadUrl, File dir) {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			if (!dir.exists() && !dir.mkdirs()) {
				return false;
			}
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long total = conn.getContentLength();
			is = conn.getInputStream();
			os = new FileOutputStream(updateFile, false);
			byte[] buffer = new byte[4096];
			long count = 0;
			int lastPercent = 0;
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
				count += len;
				if (total > 0) {
					final int percent = (int) (count * 100 / total);
					// 每增加10%更新一次通知,避免过于频繁
					if (percent - lastPercent >= 10) {
						lastPercent = percent;
						handler.post(new Runnable() {
							@Override
							public void run() {
								builder.setContentText(percent + "%");
								notificationManager.notify(NOTIFICATION_ID, builder.build());
							}
						});
					}
				}
			}
			os.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void finishDownload(boolean ok) {
		if (ok) {
			// 下载完成,点击通知安装
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(updateFile),
					"application/vnd.android.package-archive");
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, installIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentTitle(title)
					.setContentText("下载完成,点击安装")
					.setContentIntent(pendingIntent)
					.setOngoing(false)
					.setAutoCancel(true);
			notificationManager.notify(NOTIFICATION_ID, builder.build());
			startActivity(installIntent);
		} else {
			builder.setSmallIcon(android.R.drawable.stat_notify_error)
					.setContentTitle(title)
					.setContentText("下载失败")
					.setOngoing(false)
					.setAutoCancel(true);
			notificationManager.notify(NOTIFICATION_ID, builder.build());
		}
		stopSelf();
	}
}
