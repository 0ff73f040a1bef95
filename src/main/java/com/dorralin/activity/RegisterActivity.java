/*
 * Registers a member with an institution: it loads that institution's plans, lets the user tap
 * one, checks the form and posts it. onCreate reads cid from the intent, wires the views and calls
 * getPlan. getPlan's success callback fills dataBeans and creates the adapter, and doRegister
 * depends on both, so nothing can be submitted until the plan list has arrived. The tapped row
 * index is kept in adapter.item and reused to pick the PlanBean out of dataBeans. On a reply with
 * status 1 the screen opens LoginActivity and finishes itself.
 */
package com.dorralin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorralin.R;
import com.dorralin.adapter.PlanAdapter;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.PlanBean;
import com.dorralin.data.JsonFormat;
import com.dorralin.utils.Utility;
import com.dorralin.utils.ViewUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员注册：选择机构的配送计划，填写账号和联系信息后提交，成功后去登录。
 * 由 CompanyActivity 带 int 参数 cid 启动。
 */
public class RegisterActivity extends BaseActivity {

	private Context context;
	/**
	 * Falls back to 0 when the launching intent has no cid, and that value is still sent in both
	 * requests.
	 */
	private int cid;
	private ListView listView;
	private PlanAdapter adapter;
	/**
	 * Filled by getPlan; doRegister indexes its list with the position the adapter shows, so both
	 * must refer to the same list.
	 */
	private DataBeans<PlanBean> dataBeans;
	private EditText et_username, et_password, et_repassword, et_name, et_phone, et_address;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context = this;
		cid = getIntent().getIntExtra("cid", 0);

		listView = (ListView) findViewById(R.id.listView);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		et_repassword = (EditText) findViewById(R.id.et_repassword);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		findViewById(R.id.btn_back).setOnClickListener(myOnClickListener);
		findViewById(R.id.btn_register).setOnClickListener(myOnClickListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Records the tapped row and redraws the list so the adapter can mark it; rows
				// exist only after getPlan has set the adapter.
				adapter.item = position;
				adapter.notifyDataSetChanged();
			}
		});

		getPlan();
	}

	private void getPlan() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, getString(R.string.url) + "?a=getPlan&cid=" + cid,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Utility.showToast(context, getString(R.string.msg_exception));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dataBeans = new JsonFormat().getPlanBeans(responseInfo.result);
				// Status 0 is the server's failure signal, and its msg is shown unchanged. A
				// successful reply with an empty list gets the no-data message instead.
				if (dataBeans.getStatus() == 0) {
					Utility.showToast(context, dataBeans.getMsg());
				} else if (dataBeans.getDataList().size() == 0) {
					Utility.showToast(context, getString(R.string.msg_no_data));
				} else {
					adapter = new PlanAdapter(context, dataBeans.getDataList());
					listView.setAdapter(adapter);
					// 列表放在 ScrollView 中，按行高撑开
					new ViewUtils().setListViewHeightBasedOnChildren(listView);
				}
			}
		});
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
				break;
			case R.id.btn_register:
				doRegister();
				break;
			default:
				break;
			}
		}
	};

	private void doRegister() {
		String username = et_username.getText().toString().trim();
		// Unlike the other fields, the passwords are not trimmed, so leading or trailing spaces
		// count and must match in both boxes.
		String password = et_password.getText().toString();
		String repassword = et_repassword.getText().toString();
		String name = et_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String address = et_address.getText().toString().trim();

		// The adapter stays null when the plan request failed, returned status 0 or returned no
		// plans, which blocks registration. A negative item means no row has been tapped.
		if (adapter == null || adapter.item < 0) {
			Utility.showToast(context, "请选择配送计划");
			return;
		}
		// Checks run in form order and stop at the first problem, so the user sees one toast at a
		// time.
		if (TextUtils.isEmpty(username)) {
			Utility.showToast(context, "请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Utility.showToast(context, "请输入密码");
			return;
		}
		if (TextUtils.isEmpty(repassword)) {
			Utility.showToast(context, "请再次输入密码");
			return;
		}
		if (!password.equals(repassword)) {
			Utility.showToast(context, "两次输入的密码不一致");
			return;
		}
		if (TextUtils.isEmpty(name)) {
			Utility.showToast(context, "请输入联系人姓名");
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			Utility.showToast(context, "请输入联系电话");
			return;
		}
		if (TextUtils.isEmpty(address)) {
			Utility.showToast(context, "请输入配送地址");
			return;
		}

		// The index was checked as non-negative above and comes from a tapped row of this same
		// list.
		PlanBean planBean = dataBeans.getDataList().get(adapter.item);
		RequestParams params = new RequestParams();
		params.addBodyParameter("cid", String.valueOf(cid));
		params.addBodyParameter("planid", String.valueOf(planBean.getId()));
		params.addBodyParameter("username", username);
		// Only the value returned by Utility.md5 is sent, never the typed password itself.
		params.addBodyParameter("password", Utility.md5(password));
		params.addBodyParameter("name", name);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("address", address);

		// Kept in a field because the callbacks below dismiss it.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getString(R.string.posting));
		pDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, getString(R.string.url) + "?a=doRegister", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				pDialog.dismiss();
				Utility.showToast(context, getString(R.string.msg_exception));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					Utility.showToast(context, jsonObject.getString("msg"));
					// Status 1 means the account was created. The user is sent to LoginActivity
					// and this screen finishes, so Back does not return to the form.
					if (jsonObject.getInt("status") == 1) {
						startActivity(new Intent(context, LoginActivity.class));
						finish();
						overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utility.showToast(context, getString(R.string.msg_exception));
				}
			}
		});
	}
}
