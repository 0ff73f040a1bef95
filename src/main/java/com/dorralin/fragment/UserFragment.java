/*
 * Loads the logged-in member's subscription details with the auth token stored in SharedPrefs and
 * fills a set of labels with them. onCreate binds the views and starts downloadData. The button
 * opens UpdateAddrActivity for a result. When that activity returns, onActivityResult calls
 * downloadData again so the screen shows the changed data. The scroll view stays hidden until a
 * reply with a non-zero status fills the labels. The loading view is hidden on every outcome.
 */
package com.dorralin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.activity.BaseActivity;
import com.dorralin.activity.UpdateAddrActivity;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.UserBean;
import com.dorralin.data.JsonFormat;
import com.dorralin.data.SharedPrefs;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class UserFragment extends BaseActivity {

	private TextView tv_title;
	private TextView tv_plan;
	private TextView tv_time;
	private TextView tv_service;
	private TextView tv_lend_level;
	private TextView tv_address;
	private TextView tv_sendtime;
	private TextView tv_name;
	private TextView tv_phone;
	private Button btn_status;
	private Button btn_update_address;
	private TextView tv_lend_num;
	private TextView tv_lend_times;
	private TextView tv_next_sendtime;
	private Context context;
	/**
	 * Hidden until the first successful reply fills the labels, so half-empty fields are never
	 * shown.
	 */
	private View scrollView;
	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_user);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_plan = (TextView) findViewById(R.id.tv_plan);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_lend_level = (TextView) findViewById(R.id.tv_lend_level);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		btn_status = (Button) findViewById(R.id.btn_status);
		btn_update_address = (Button) findViewById(R.id.btn_update_address);
		tv_lend_num = (TextView) findViewById(R.id.tv_lend_num);
		tv_lend_times = (TextView) findViewById(R.id.tv_lend_times);
		tv_next_sendtime = (TextView) findViewById(R.id.tv_next_sendtime);
		scrollView = findViewById(R.id.scrollView);
		loadingView = findViewById(R.id.loadingView);
		downloadData(getString(R.string.url_user));
		btn_update_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, UpdateAddrActivity.class);
				// Request code 101 is passed, but onActivityResult does not check it.
				startActivityForResult(intent, 101);
				overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
			}
		});
	}

	private void downloadData(String url) {
		SharedPrefs sPrefs = new SharedPrefs();
		// The title is set from the locally stored name before the request, so it appears even if
		// the request fails.
		UserBean userBean = sPrefs.getUserInfo(context);
		tv_title.setText("'" + userBean.getName() + "'会员信息");
		RequestParams params = new RequestParams();
		// The stored auth value is the only query parameter; the server identifies the member by
		// it.
		params.addQueryStringParameter("auth", userBean.getAuth());
		HttpUtils httpUtils = new HttpUtils();
		// The shared HTTP cache is cleared so this GET is sent again and not answered from an
		// earlier cached reply. A reload after an address change therefore shows new data.
		HttpUtils.sHttpCache.clear();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadingView.setVisibility(View.GONE);
						Utility.showToast(context, arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						DataBeans<UserBean> dataBeans = new JsonFormat().getUserInfo(
								arg0.result);

						// A status of 0 shows the server's message and leaves the scroll view
						// hidden. Any other status is treated as success.
						if (dataBeans.getStatus() == 0) {
							loadingView.setVisibility(View.GONE);
							Utility.showToast(context, dataBeans.getMsg());
						} else {
							UserBean userBean = dataBeans.getT();
							// Html.fromHtml turns the font tags into red spans, so only the
							// numbers are highlighted.
							tv_lend_num.setText(Html.fromHtml("您目前共借阅了<font color='red'>"
									+ userBean.getLend_booknum() + "</font>本书"));
							// The first %s is the completed service count; the second is the
							// remaining count.
							tv_lend_times.setText(Html.fromHtml(String.format(
									"我们已经为您服务了<font color='red'>%s</font>次"
											+ "(还可以服务<font color='red'>%s</font>" + "次)",
									userBean.getLend_finish_times(),
									userBean.getLend_overage_times())));

							tv_next_sendtime.setText("您下次送书时间是："
									+ userBean.getNext_sendtime());
							btn_status.setText(userBean.getStatus());
							tv_address.setText("配送地址：" + userBean.getAddress());
							tv_lend_level.setText("可借阅图书级别："
									+ userBean.getLend_level());
							tv_name.setText("联系人：" + userBean.getName());
							tv_phone.setText("联系电话：" + userBean.getPhone());
							tv_plan.setText("借阅计划：" + userBean.getTitle());
							tv_sendtime.setText("配送时间：" + userBean.getSendtime());
							tv_service.setText("服务期限：" + userBean.getBeginTime()
									+ "--" + userBean.getEndTime());
							tv_time.setText("配送周期：" + userBean.getLend_times()
									+ "   每次配送：" + userBean.getBookNum());

							// The loading view is hidden and the content shown only after every
							// label is set.
							loadingView.setVisibility(View.GONE);
							scrollView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads on every return from any started activity, whatever the request or result code,
		// including a cancelled address edit.
		downloadData(getString(R.string.url_user));
	}
}
