/*
 * Splash screen that, when the network is up, runs a background task that checks the stored auth
 * and asks the server for the newest app version. If the auth check fails, the task logs in again
 * with the stored name and password. It then holds the splash until at least 3 seconds have passed
 * since start. onPostExecute clears stored user info when no login succeeded and offers an update
 * when the server version is higher and a download URL is set. Either path ends in newStart, which
 * picks the next screen by the stored company id. Version data passes between threads through
 * Global's static fields.
 */
package com.dorralin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dorralin.R;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.UserBean;
import com.dorralin.config.Global;
import com.dorralin.data.JsonFormat;
import com.dorralin.data.SharedPrefs;
import com.dorralin.service.UpdateService;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Locale;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	private Context context = this;
	private SharedPrefs sharedPrefs;
	/**
	 * Set just before the task starts; doInBackground pads the splash until 3000 ms after it.
	 */
	private long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		sharedPrefs = new SharedPrefs();
		if (!Utility.checkNetWorkStatus(this)) {
			Utility.showToast(this, getString(R.string.msg_network_fail));
			finish();
		} else {
			startTime = System.currentTimeMillis();
			new NewTask().execute("");
		}
	}

	/**
	 * Runs all network work synchronously off the UI thread and returns whether the user ends up
	 * logged in.
	 */
	private class NewTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean loggedIn = false;
			UserBean userBean = null;
			RequestParams requestParams = null;
			HttpUtils httpUtils = null;
			ResponseStream responseStream = null;
			String rs = null;
			// 获取用户信息
			userBean = sharedPrefs.getUserInfo(context);

			// 检查auth参数
			requestParams = new RequestParams();
			httpUtils = new HttpUtils();
			httpUtils.configTimeout(3000);

			// The auth check runs only when a token is stored; status 1 counts as logged in, and
			// any exception leaves loggedIn false.
			if (!"".equals(userBean.getAuth())) {
				requestParams.addQueryStringParameter("auth", userBean.getAuth());
				try {
					responseStream = httpUtils.sendSync(HttpRequest.HttpMethod.GET, getString(R.string.url_chkauth), requestParams);
					rs = responseStream.readString();
					JSONObject jsonObject = new JSONObject(rs);
					if (jsonObject.getInt("status") == 1)
						loggedIn = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			/********************************** 检查版本更新 */
			PackageInfo packageInfo;
			try {
				packageInfo = context.getPackageManager().getPackageInfo("com.dorralin", PackageManager.GET_CONFIGURATIONS);
				// versionName must parse as a float, e.g. "1.2" gives 1.2.
				Global.localVersion = Float.valueOf(packageInfo.versionName);
				// With %f the version goes out with six decimals, e.g. 1.2 is sent as no=1.200000.
				String url = String.format(Locale.CHINA, "%s?a=version&os=android&no=%f", getString(R.string.url), Global.localVersion);
				try {
					responseStream = httpUtils.sendSync(HttpRequest.HttpMethod.GET, url);
					rs = responseStream.readString();
					JSONObject jsonObject = new JSONObject(rs);
					// Only status 1 fills Global's download fields; otherwise they keep whatever
					// values they already had.
					if (jsonObject.getInt("status") == 1) {
						Global.downloadUrl = jsonObject.getString("url");
						Global.serverVersion = (float) jsonObject.getDouble("number");
						Global.info = jsonObject.getString("info");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			// Logging in again with stored credentials is tried only when both are non-empty and
			// the auth check did not succeed.
			if (!"".equals(userBean.getName()) && !"".equals(userBean.getPassword()) && !loggedIn) {
				// The same requestParams object is reused, so this POST also carries the auth
				// query parameter added above when one was stored.
				requestParams.addBodyParameter("username", userBean.getName());
				requestParams.addBodyParameter("password", userBean.getPassword());
				try {
					responseStream = httpUtils.sendSync(HttpRequest.HttpMethod.POST, getString(R.string.url_dologin), requestParams);
					String jsonString = responseStream.readString();
					DataBeans<UserBean> dataBean = new JsonFormat().jsonForLogin(jsonString);
					if (dataBean.getStatus() == 1) {
						sharedPrefs.setUserInfo(dataBean.getT(), context);
						loggedIn = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Sleeps in 1 s steps until 3 s have passed, e.g. if the requests took 1200 ms it
			// sleeps twice and returns at about 3200 ms.
			while (System.currentTimeMillis() - startTime < 3000) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return loggedIn;
		}

		protected void onPostExecute(Boolean result) {
			// Without a successful login the stored user is wiped, so later screens see no user.
			if (!result) {
				SharedPrefs sharedPrefs = new SharedPrefs();
				sharedPrefs.clearUserInfo(context);
			}

			if (Global.localVersion < Global.serverVersion && !TextUtils.isEmpty(Global.downloadUrl)) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
				dialog.setTitle("更新");
				dialog.setMessage(Global.info);
				dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(SplashActivity.this, UpdateService.class);
						updateIntent.putExtra("titleId", R.string.app_name);
						startService(updateIntent);
						newStart();
					}
				});

				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						newStart();
					}
				});
				// Not cancelable, so the user must choose a button, and both of them lead to
				// newStart.
				dialog.setCancelable(false);
				dialog.create().show();
			} else {
				newStart();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * A stored company id of 0 sends the user to CompanyActivity to pick one; any other id opens
	 * MainActivity. The splash finishes either way.
	 */
	public void newStart() {
		int companyid = sharedPrefs.getCompany(context).getId();
		if (companyid != 0) {
			startActivity(new Intent(context, MainActivity.class));
		} else {
			startActivity(new Intent(context, CompanyActivity.class));
		}
		finish();
		overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps JPush's session tracking in step with this activity's pause and resume.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
