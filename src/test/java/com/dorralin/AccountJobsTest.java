package com.dorralin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorralin.activity.CompanyActivity;
import com.dorralin.activity.LoginActivity;
import com.dorralin.activity.MainActivity;
import com.dorralin.activity.RegisterActivity;
import com.dorralin.adapter.PlanAdapter;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.UserBean;
import com.dorralin.data.JsonFormat;
import com.dorralin.data.SharedPrefs;
import com.dorralin.utils.Installation;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private Application app = RuntimeEnvironment.getApplication();

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void toastAfterClick(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		TestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginChecksFieldsStoresUserAndOpensMain() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		toastAfterClick(a, R.id.btn_login, "请输入登录账号");
		type(a, R.id.et_username, "demo");
		toastAfterClick(a, R.id.btn_login, "请输入密码");
		a.findViewById(R.id.btn_register).performClick();
		Intent reg = shadowOf(a).getNextStartedActivity();
		assertEquals(CompanyActivity.class.getName(), reg.getComponent().getClassName());
		assertEquals("login", reg.getStringExtra("action"));

		type(a, R.id.et_password, "654321");
		toastAfterClick(a, R.id.btn_login, "用户名或密码错误");
		assertNull(shadowOf(a).getNextStartedActivity());
		type(a, R.id.et_password, "123456");
		toastAfterClick(a, R.id.btn_login, "登录成功");
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		SharedPrefs prefs = new SharedPrefs();
		UserBean u = prefs.getUserInfo(app);
		assertEquals("demo", u.getName());
		assertEquals(Installation.getDeviceId(app), u.getAlias());
		assertEquals(1, prefs.getCompany(app).getId());
		assertEquals(1, new JSONObject(TestSupport.call(HttpRequest.HttpMethod.GET, TestSupport.URL + "?a=chkAuth",
				"auth", u.getAuth())).getInt("status"));
	}

	@Test
	public void registerPicksPlanChecksFieldsAndNewMemberLogsIn() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(app, RegisterActivity.class).putExtra("cid", 1)).setup().get();
		ListView list = a.findViewById(R.id.listView);
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		PlanAdapter adapter = (PlanAdapter) list.getAdapter();
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(1, null, list);
		assertEquals("悦读年卡", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("配送数量:每次4本", ((TextView) row.findViewById(R.id.tv_bookNum)).getText().toString());
		toastAfterClick(a, R.id.btn_register, "请选择配送计划");

		list.performItemClick(row, 1, 1);
		ImageView mark = adapter.getView(1, null, list).findViewById(R.id.imageView);
		assertEquals(R.drawable.btn_dim_green, shadowOf(mark.getDrawable()).getCreatedFromResId());
		String name = "r" + System.nanoTime();
		type(a, R.id.et_username, name);
		type(a, R.id.et_password, "abc123");
		type(a, R.id.et_repassword, "abc124");
		toastAfterClick(a, R.id.btn_register, "两次输入的密码不一致");
		type(a, R.id.et_repassword, "abc123");
		toastAfterClick(a, R.id.btn_register, "请输入联系人姓名");
		type(a, R.id.et_name, "李小朵");
		type(a, R.id.et_phone, "13900000000");
		type(a, R.id.et_address, "测试路2号");
		toastAfterClick(a, R.id.btn_register, "注册成功，请登录");
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		DataBeans<UserBean> login = new JsonFormat().jsonForLogin(TestSupport.call(HttpRequest.HttpMethod.POST,
				TestSupport.URL + "?a=doLogin", "username", name, "password", Utility.md5("abc123"), "client", "android", "alias", ""));
		assertEquals(1, login.getStatus());
		assertEquals(1, login.getT().getCompanyid());
	}
}
