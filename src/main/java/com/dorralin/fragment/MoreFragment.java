/*
 * Builds a settings screen that shows the disk-cache size and the current login, and handles one
 * click handler for all entries. onStart recomputes the cache size and user text every time the
 * screen becomes visible. onClick then clears the cache, opens feedback, contact or about pages,
 * checks for a new version, or confirms logout. The version check stores the local version in
 * Global before checkVersion reads it. checkVersion fills Global's server fields from the reply
 * and offers to start UpdateService.
 */
package com.dorralin.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.activity.BaseActivity;
import com.dorralin.activity.FeedbackActivity;
import com.dorralin.activity.MainActivity;
import com.dorralin.activity.WebViewActivity;
import com.dorralin.bean.UserBean;
import com.dorralin.config.Global;
import com.dorralin.data.SharedPrefs;
import com.dorralin.service.UpdateService;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MoreFragment extends BaseActivity implements
		android.view.View.OnClickListener {
	private TextView tv_clearCache;
	/**
	 * The image disk-cache directory, set in onStart. The clear-cache click reuses it, so onStart
	 * must have run first.
	 */
	private File file;
	Context context;
	private TextView tv_userinfo;
	private UserBean userBean;
	Button btn_logout;
	private ProgressDialog pDialog;
	private SharedPrefs sharedPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_more);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
		tv_clearCache = (TextView) findViewById(R.id.tv_clear_cache);
		findViewById(R.id.tv_feedback).setOnClickListener(this);
		findViewById(R.id.tv_contact).setOnClickListener(this);
		findViewById(R.id.tv_version).setOnClickListener(this);
		findViewById(R.id.tv_about).setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		tv_clearCache.setOnClickListener(this);
		sharedPrefs = new SharedPrefs();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Done in onStart rather than onCreate so the displayed size and login state refresh
		// whenever the user returns to this screen.
		BitmapGlobalConfig config = BitmapGlobalConfig.getInstance(this, null);
		file = new File(config.getDiskCachePath());
		long size = Utility.getFileSize(file);
		tv_clearCache.setText(getString(R.string.more_clear_cache) + " (缓存:"
				+ formatFileSize(size) + ")");
		userBean = sharedPrefs.getUserInfo(context);
		// An empty stored name is treated as logged out and selects the second message.
		if (!TextUtils.isEmpty(userBean.getName())) {
			tv_userinfo.setText("您当前登录账号：" + userBean.getName());
		} else {
			tv_userinfo.setText("欢迎使用亲亲绘本客户端，您目前还未登录");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_clear_cache:
			// The size is measured again after deleting so the label shows what remains, normally
			// 0.0B.
			Utility.deleteFile(file);
			Utility.showToast(context, "清理成功");
			long size = Utility.getFileSize(file);
			tv_clearCache.setText(getString(R.string.more_clear_cache)
					+ " (缓存:" + formatFileSize(size) + ")");
			break;
		case R.id.tv_feedback:
			Intent intent = new Intent(context, FeedbackActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
			break;
		case R.id.tv_version:
			try {
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(
						"com.dorralin", PackageManager.GET_CONFIGURATIONS);
				// versionName is parsed as a float and kept in Global, so checkVersion can compare
				// it with the server number.
				Global.localVersion = Float.valueOf(pinfo.versionName);
				// %f prints six decimals, so version 1.2 is sent as no=1.200000.
				String url = String.format(
						"%s?a=version&os=android&no=%f",
						getString(R.string.url), Global.localVersion);
				checkVersion(url);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_contact:
			Intent intent1 = new Intent(context, WebViewActivity.class);
			// Contact and about load the same site with different paths. Both append the stored
			// company id as cid.
			intent1.putExtra("url",
					"http://www.storybooks.example/index.php?s=/Android/contect&cid="
							+ sharedPrefs.getCompany(context).getId());
			intent1.putExtra("title", getString(R.string.more_contact));
			startActivity(intent1);
			overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
			break;
		case R.id.tv_about:
			Intent intent2 = new Intent(context, WebViewActivity.class);
			intent2.putExtra("url",
					"http://www.storybooks.example/index.php?s=/Android/about&cid="
							+ sharedPrefs.getCompany(context).getId());
			intent2.putExtra("title", getString(R.string.more_about));
			startActivity(intent2);
			overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
			break;
		case R.id.btn_logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.msg_title);
			builder.setMessage(R.string.msg_logout);
			builder.setPositiveButton(R.string.msg_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Logout removes the stored user and company id, then broadcasts
							// ACTION_CHANGE_TAB with action -1 for MainActivity to handle.
							sharedPrefs.clearUserInfo(context);
							sharedPrefs.clearCompanyId(context);
							Intent intent = new Intent(
									MainActivity.ACTION_CHANGE_TAB);
							intent.putExtra("action", -1);
							context.sendBroadcast(intent);
						}
					});
			builder.setNegativeButton(R.string.msg_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
			break;
		}
	}

	/**
	 * Chooses the unit by binary thresholds: below 1024 bytes, below 1024², below 1024³, otherwise
	 * gigabytes. The "#.00" pattern always shows two decimals, so 1536 becomes "1.50K" and 500
	 * becomes "500.00B". Zero is handled on its own and gives "0.0B".
	 */
	public String formatFileSize(long fileS) {// 转换文件大小
		String fileSizeString = "";
		if (fileS == 0) {
			fileSizeString = "0.0B";
		} else {
			DecimalFormat df = new DecimalFormat("#.00");
			if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "B";
			} else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024) + "K";
			} else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "M";
			} else {
				fileSizeString = df.format((double) fileS / 1073741824) + "G";
			}
		}
		return fileSizeString;
	}

	private void checkVersion(String url) {
		// The progress dialog is kept in a field because both callbacks must dismiss it.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("版本检查中...");
		pDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pDialog.dismiss();
				Utility.showToast(context, arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				pDialog.dismiss();
				String result = arg0.result;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// Global is updated only when status is 1. Otherwise the comparison below uses
					// whatever values Global already held.
					if (jsonObject.getInt("status") == 1) {
						Global.downloadUrl = jsonObject.getString("url");
						Global.serverVersion = (float) jsonObject
								.getDouble("number");
						Global.info = jsonObject.getString("info");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Utility.showToast(context, getString(R.string.msg_exception));
					return;
				}

				// No update is offered when the local version is at least the server's, or when no
				// download URL is known. For example, local 1.2 and server 1.3 with a URL set show
				// the upgrade dialog.
				if ((Global.localVersion >= Global.serverVersion)
						|| TextUtils.isEmpty(Global.downloadUrl)) {
					Utility.showToast(context, "暂无版本需要更新");
					return;
				}

				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle("软件升级")
						.setMessage(Global.info)
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The update service gets the app name resource id under
										// "titleId"; the download itself is left to UpdateService.
										Intent updateIntent = new Intent(
												context, UpdateService.class);
										updateIntent.putExtra("titleId",
												R.string.app_name);
										startService(updateIntent);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
				alert.create().show();
			}
		});
	}
}
