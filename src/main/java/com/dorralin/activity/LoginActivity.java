/*
 * Collects a user name and password, refuses either when empty, and posts them to the login URL
 * with the device id sent as the alias. On a status of 1, the same device id is registered as the
 * JPush alias. The returned user and its company id are then saved to SharedPrefs, and
 * MainActivity replaces this screen. The register button instead opens CompanyActivity with
 * "login" as its action extra.
 */
package com.dorralin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dorralin.R;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.UserBean;
import com.dorralin.data.JsonFormat;
import com.dorralin.data.SharedPrefs;
import com.dorralin.utils.Installation;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Set;

public class LoginActivity extends BaseActivity {

	private Context context = this;
	private EditText et_username;
	private EditText et_password;
	private Button btnRegister;
	private Button btnLogin;
	private Button btnBack;
	/**
	 * Progress dialog for the current login request. A new one is created on each attempt and
	 * dismissed in either callback.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		et_username = (EditText) findViewById(R.id.et_username);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnBack = (Button) findViewById(R.id.btn_back);
		et_password = (EditText) findViewById(R.id.et_password);

		btnLogin.setOnClickListener(myOnClickListener);
		btnRegister.setOnClickListener(myOnClickListener);
		btnBack.setOnClickListener(myOnClickListener);
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_login:
				final String username = et_username.getText().toString();
				final String password = et_password.getText().toString();
				// Read once and captured by the callback, so the same value is sent as the alias,
				// set on JPush and stored on the saved user.
				final String imei = Installation.getDeviceId(context);
				// Each empty-field check shows a prompt and breaks out of the switch, so no
				// request is sent.
				if (TextUtils.isEmpty(username)) {
					Utility.showToast(context, "请输入登录账号");
					break;
				}

				if (TextUtils.isEmpty(password)) {
					Utility.showToast(context, "请输入密码");
					break;
				}
				pd = new ProgressDialog(context);
				pd.setMessage("正在登录...");
				pd.show();
				// The form body carries the user name, the password passed through Utility.md5, a
				// fixed client value of android, and the device id as alias.
				RequestParams params = new RequestParams();
				params.addBodyParameter("username", username);
				params.addBodyParameter("password", Utility.md5(password));
				params.addBodyParameter("client", "android");
				params.addBodyParameter("alias", imei);

				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST,
						getString(R.string.url_dologin), params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								pd.dismiss();
								Utility.showToast(context, getString(R.string.msg_exception));
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								pd.dismiss();
								DataBeans<UserBean> dataBeans = new JsonFormat()
										.jsonForLogin(arg0.result);
								// The server's msg is shown whatever the status. A failed login
								// shows the server's reason and leaves this screen open for
								// another try.
								Utility.showToast(context, dataBeans.getMsg());
								if (dataBeans.getStatus() == 1) {
									// JPush
									JPushInterface.setAlias(context, imei,
											new TagAliasCallback() {

												@Override
												public void gotResult(
														int arg0, String arg1,
														Set<String> arg2) {
												}
											});
									// The alias is set on the user before saving, so the stored
									// user info carries the device id.
									dataBeans.getT().setAlias(imei);
									SharedPrefs sharedPrefs = new SharedPrefs();
									sharedPrefs.setUserInfo(dataBeans.getT(),
											context);
									sharedPrefs.updateCompanyId(dataBeans
											.getT().getCompanyid(), context);
									Intent intent = new Intent(context,
											MainActivity.class);
									startActivity(intent);
									// Finishing keeps the login screen from staying underneath
									// MainActivity.
									finish();
									overridePendingTransition(
											R.anim.anim_to_right,
											R.anim.anim_to_left);
								}
							}

						});

				break;
			case R.id.btn_register:
				Intent intent = new Intent(context, CompanyActivity.class);
				intent.putExtra("action", "login");
				startActivity(intent);
				overridePendingTransition(R.anim.anim_to_right,
						R.anim.anim_to_left);
				break;
			default:
				break;
			}
		}
	};

}
