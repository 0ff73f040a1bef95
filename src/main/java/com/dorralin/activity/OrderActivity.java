/*
 * Shows the signed-in user's most recent order. onCreate builds a getNewOrder request from the
 * stored user's auth token, and downloadData fetches it. onSuccess parses the reply through
 * JsonFormat into dataBeans, draws a status card of timestamped progress steps into linear_process
 * and fills the grid with the order's items. One click listener handles the back, history, detail
 * and renew taps; the detail and renew taps read dataBeans. Renew goes through doRenew, which can
 * ask for confirmation and then repeat the request with "&do=1". tv_order is created in onSuccess
 * and reused by doRenew to append the renewal label.
 */
package com.dorralin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.adapter.OrderAdapter;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.OrderBean;
import com.dorralin.bean.UserBean;
import com.dorralin.custom.MyGridView;
import com.dorralin.data.JsonFormat;
import com.dorralin.data.SharedPrefs;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {
	private Context context;
	private HttpUtils httpUtils;
	//加载
	private View loadingView;
	//订单状态
	private LinearLayout linear_process;
	//数据
	private DataBeans<OrderBean> dataBeans;
	//数据列表
	private MyGridView myGridView;
	//滚动层
	private View scrollView;
	private UserBean userBean;
	private TextView tv_order;
	private Button btnRenew;
	private ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.setContentView(R.layout.activity_order);
		this.httpUtils = new HttpUtils();
		this.linear_process = (LinearLayout) this.findViewById(R.id.linear_process);
		this.scrollView = this.findViewById(R.id.scrollView);
		this.loadingView = this.findViewById(R.id.loadingView);
		this.myGridView = (MyGridView) this.findViewById(R.id.myGridView);
		this.btnRenew = (Button) this.findViewById(R.id.btn_renew);
		this.btnRenew.setOnClickListener(myOnClickListener);
		SharedPrefs sPrefs = new SharedPrefs();
		this.userBean = sPrefs.getUserInfo(context);
		
		// The base address comes from the url string resource, and the saved user's auth token is
		// sent as a query parameter.
		String url = getString(R.string.url) + "?a=getNewOrder&auth=" + this.userBean.getAuth();
		this.linear_process.setOnClickListener(myOnClickListener);
		this.findViewById(R.id.btn_back).setOnClickListener(myOnClickListener);
		this.findViewById(R.id.btn_history_order).setOnClickListener(myOnClickListener);
		this.downloadData(url);
	}
	/**
	 * 点击事件
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// dataBeans is set only in onSuccess, so the order-detail and renew taps read the
			// latest order loaded by downloadData; with no order loaded they do nothing.
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.anim_push_right,R.anim.anim_push_left);
				break;
			case R.id.btn_history_order:
				// The history URL is rebuilt on each tap from the same auth token and handed to
				// HistoryOrderActivity as its "url" extra.
				String url = getString(R.string.url) + "?a=getHistoryOrder&auth=" + userBean.getAuth();
				Intent intent = new Intent(context, HistoryOrderActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				break;
			case R.id.linear_process:
				// There is no order object to open, so the tap is ignored.
				if (dataBeans.getT() == null)
					break;
				Intent intent_process = new Intent(context,OrderInfoActivity.class);
				// The detail page is given the order's own URL rather than one built here.
				intent_process.putExtra("url", dataBeans.getT().getUrl());
				startActivity(intent_process);
				overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
				break;
			case R.id.btn_renew:
				if (dataBeans.getT() != null)
					doRenew(dataBeans.getT().getRenew_url());
			default:
				break;
			}
			
		}
	};
	/**
	 * Sends one GET for the newest order and, on success, replaces the status area and the grid
	 * with what the reply holds.
	 */
	private void downloadData(String url){
		this.httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Only the loading view is hidden on failure; scrollView keeps whatever visibility
				// the layout gave it.
				Utility.showToast(context, getString(R.string.msg_network_fail));
				loadingView.setVisibility(View.GONE);
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				String jsonString = responseInfo.result;
				dataBeans = new JsonFormat().getNewOrder(jsonString);
				// An isLogin of 0 clears the saved user info, shows the server's message and
				// closes this screen before anything is drawn.
				if(dataBeans.getIsLogin() == 0){
					new SharedPrefs().clearUserInfo(context);
					Utility.showToast(context, dataBeans.getMsg());
					finish();
					return;
				}
				// A status of 0 shows the server's message and leaves the status area and the grid
				// untouched.
				if(dataBeans.getStatus() == 0){
					Utility.showToast(context, dataBeans.getMsg());
					return;
				}
				// The order is drawn only when the item list has at least one entry; getT() is
				// read after this check.
				if (dataBeans.getDataList().size() == 0) {
					Utility.showToast(context, getString(R.string.msg_no_data));
					return;
				}
				// The renew button is hidden when the order has no renew URL, and nothing in this
				// class makes it visible again.
				if(TextUtils.isEmpty(dataBeans.getT().getRenew_url())){
					btnRenew.setVisibility(View.GONE);
				}
				// Clearing the container first makes the new heading and card replace its previous
				// contents instead of being added below them.
				linear_process.removeAllViews();
				tv_order = new TextView(context);
				tv_order.setTextSize(18f);
				tv_order.setText("最近一笔订单状态");
				linear_process.addView(tv_order);
				// A renew flag of 1 appends a red HTML label to the plain heading, parsed with
				// Html.fromHtml.
				if(dataBeans.getT().getRenew() == 1){
					tv_order.setText(Html.fromHtml(tv_order.getText()+"(<font color='red'>续借订单</font>)"));
				}
				OrderBean orderBean = dataBeans.getT();
				// Full-width card with a 10 px top margin and 15 px padding on each side, stacking
				// its lines vertically.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 10, 0, 0);
				LinearLayout linear = new LinearLayout(context);
				linear.setPadding(15, 15, 15, 15);
				linear.setLayoutParams(params);
				linear.setOrientation(LinearLayout.VERTICAL);
				linear.setBackgroundResource(R.drawable.shape_user_a);
				TextView tv_createTime = new TextView(context);
				tv_createTime.setTextSize(16f);
				tv_createTime.setText("订单创建时间："+orderBean.getCreateTime());
				linear.addView(tv_createTime);
				TextView tv_process = new TextView(context);
				tv_process.setTextSize(16f);
				tv_process.setText("订单进程跟踪：");
				linear.addView(tv_process);
				// Each entry of the order's own list is one progress step, shown as its time and
				// status joined by a full-width colon.
				for (int i = 0; i < orderBean.getDataList().size(); i++) {
					OrderBean orderProcessBean = orderBean.getDataList().get(i);
					TextView tv_msg = new TextView(context);
					tv_msg.setTextSize(16f);
					tv_msg.setTextColor(getResources().getColor(R.color.hui));
					tv_msg.setText(String.format("%s：%s", orderProcessBean.getCreateTime(),orderProcessBean.getStatus()));
					linear.addView(tv_msg);
				}
				linear_process.addView(linear);
				// The grid shows the item list from dataBeans, separate from the progress steps
				// drawn above.
				OrderAdapter orderAdapter = new OrderAdapter(context, dataBeans.getDataList());
				myGridView.setAdapter(orderAdapter);
			}
		});
	}
	/**
	 * Shows a progress dialog, sends a GET to the renew URL and reacts to its status: -1 asks for
	 * confirmation, 1 marks the order as renewed, and any status other than -1 shows the server's
	 * message as a toast. pDialog is replaced on every call.
	 */
	private void doRenew(final String url){
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getString(R.string.posting));
		pDialog.show();
		this.httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if(pDialog != null && pDialog.isShowing()){
					pDialog.dismiss();
				}
				Utility.showToast(context, "网络异常,请求失败");
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(pDialog != null && pDialog.isShowing()){
					pDialog.dismiss();
				}
				String jsonStrings = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(jsonStrings);
					// Example: the first call returns -1 and the dialog shows the server's
					// message; OK sends a second call with "&do=1"; if that returns 1, its message
					// is toasted, the button is hidden and the label is appended.
					if(jsonObject.getInt("status") == -1){
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.msg_title);
						builder.setMessage(jsonObject.getString("msg"));
						builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The confirmed request is built from the order's renew URL in
								// dataBeans, not from the url parameter of this call.
								doRenew( dataBeans.getT().getRenew_url() + "&do=1");
							}
						});
						builder.create().show();
					}else{
						Utility.showToast(context, jsonObject.getString("msg"));
					}
					// This check is separate from the if/else above, so status 1 gets both the
					// toast and the hidden button with the appended label.
					if(jsonObject.getInt("status") == 1){
						btnRenew.setVisibility(View.GONE);
						tv_order.setText(Html.fromHtml(tv_order.getText()+"(<font color='red'>续借订单</font>)"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON, or a reply without "status" or "msg", ends up here with a
					// generic error toast.
					Utility.showToast(context, getString(R.string.msg_exception));
				}
				
			}
		});
	}

}
