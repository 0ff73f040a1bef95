/*
 * Shows the current user's packet of chosen books and lets them clear it or go on to confirm an
 * order. Each onResume resets the list, the bottom bar and the title count, then calls
 * downloadData, whose callback fills the shared dataBeans field. The item-click handler and the
 * order button later read that field. The clear button goes through postData; when the server
 * answers with status 1, postData empties that list and calls updateActivity, which refreshes the
 * title, adds the no-data view and broadcasts LendFragment.ACTION. The auth token is read from
 * SharedPrefs once in onCreate and added to each request.
 */
package com.dorralin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.adapter.PacketAdapter;
import com.dorralin.bean.BookInfoBean;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.UserBean;
import com.dorralin.data.JsonFormat;
import com.dorralin.data.SharedPrefs;
import com.dorralin.fragment.LendFragment;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketActivity extends BaseActivity {
	private Context context;
	private String url;
	private UserBean userBean;
	private ListView listView;
	private HttpUtils httpUtils;
	/**
	 * Null until the first download succeeds; the item-click handler, the order button and
	 * postData's success path all read it, so they expect a download to have completed.
	 */
	private DataBeans<BookInfoBean> dataBeans;
	private PacketAdapter adapter;
	private View loadingView;
	private TextView tv_title, tv_clear_packet, tv_post_order;
	private View linear_bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packet);
		context = this;
		httpUtils = new HttpUtils();
		loadingView = findViewById(R.id.loadingView);
		linear_bottom = findViewById(R.id.linear_bottom);
		listView = (ListView) findViewById(R.id.listView);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_clear_packet = (TextView) findViewById(R.id.tv_clear_packet);
		tv_post_order = (TextView) findViewById(R.id.tv_post_order);
		findViewById(R.id.btn_back).setOnClickListener(myOnClickListener);
		tv_clear_packet.setOnClickListener(myOnClickListener);
		tv_post_order.setOnClickListener(myOnClickListener);
		SharedPrefs sharedPrefs = new SharedPrefs();
		userBean = sharedPrefs.getUserInfo(context);
		// Built once with the auth read at creation, then reused by every onResume.
		url = getString(R.string.url) + "?a=getPacket&auth=" + userBean.getAuth();

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The position indexes dataBeans' list directly, which works because the adapter
				// was built on that same list.
				BookInfoBean bookInfoBean = dataBeans.getDataList().get(position);
				Intent intent = new Intent(context, BookInfoActivity.class);
				intent.putExtra("url", bookInfoBean.getUrl());
				startActivity(intent);
				overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
			}
		});
	}

	/**
	 * 读取当前用户的借阅列表
	 */
	private void downloadData(String url) {
		// Turns off xUtils' GET response cache so each visit asks the server again instead of
		// showing a cached packet.
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
                loadingView.setVisibility(View.GONE);
                Utility.showToast(context, getString(R.string.msg_network_fail));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingView.setVisibility(View.GONE);
				JsonFormat jsonFormat = new JsonFormat();
				dataBeans = jsonFormat.getPacketBook(responseInfo.result);
				// Status 0 shows the server's msg and leaves the list without an adapter; an empty
				// list adds the no-data view; only status 1 with items fills the screen.
				if(dataBeans.getStatus() == 0){
					Utility.showToast(context, dataBeans.getMsg());
				}
				else if (dataBeans.getDataList().size() == 0) {
					// The no-data layout is appended to listViewParent after loadingView; onResume
					// later removes it by its index.
					FrameLayout body = (FrameLayout) findViewById(R.id.listViewParent);
					LayoutInflater inflater = LayoutInflater.from(context);
					View view = inflater.inflate(R.layout.layout_nodata, null);
					body.addView(view);
					Utility.showToast(context, getString(R.string.msg_no_data));
				} else if(dataBeans.getStatus() == 1){
					linear_bottom.setVisibility(View.VISIBLE);
					// Appends the item count in brackets to the title, e.g. 3 books gives the
					// packet title followed by "【3】".
					tv_title.setText(getString(R.string.packet_title) + "【" + dataBeans.getDataList().size() + "】");
					adapter = new PacketAdapter(context, dataBeans.getDataList());
					listView.setAdapter(adapter);
				}
			}
		});
	}

	/********************************************** 以下Post数据部分 */
	RequestParams params = null;
	/**
	 * Handles the back button, the clear-packet button and the submit-order button.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
				break;
			case R.id.tv_clear_packet:
				params = new RequestParams();
				params.addQueryStringParameter("a", "deletePacket");
				// Clearing sends bookid -1 with deletePacket; on success postData empties the
				// whole local list rather than removing a single book.
				params.addQueryStringParameter("bookid", "-1");
				params.addQueryStringParameter("auth", userBean.getAuth());
				postData(getString(R.string.url), params);
				break;
				
			case R.id.tv_post_order:
				// An empty packet only shows a toast, so no order screen opens with nothing in it.
				if(dataBeans.getDataList().size() == 0){
					Utility.showToast(context, "订单暂无数据");
					break;
				}
				Intent intent = new Intent(context, ConfirmOrderActivity.class);
				String url = getString(R.string.url) + "?a=confirmOrder&auth=" + userBean.getAuth();
				intent.putExtra("url", url);
				// Treats getTotalRecords as how many books may be ordered, e.g. 5 allowed with 3
				// in the packet asks the user about the 2 still free before going on.
				if(dataBeans.getDataList().size() < dataBeans.getTotalRecords()){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.msg_title);
					builder.setMessage(String.format("您还可以添加%d本书，是否现在提交订单？", dataBeans.getTotalRecords() - dataBeans.getDataList().size()));
					// The positive slot carries the cancel label and only closes the dialog; the
					// order screen opens from the negative slot, which carries the OK label.
					builder.setPositiveButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							
						}
					});
					builder.setNegativeButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							startActivity(intent);
							overridePendingTransition(R.anim.anim_to_right,  R.anim.anim_to_left);
						}
					});
					builder.create().show();
				} else{
					startActivity(intent);
					overridePendingTransition(R.anim.anim_to_right,  R.anim.anim_to_left);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Shows a progress dialog, sends params on the query string of a GET and closes the dialog on
	 * both outcomes. On success it toasts the server's msg, and status 1 counts as done. A body
	 * that is not valid JSON is reported with the same network-failure message.
	 */
	private void postData(String url, RequestParams params) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.posting));
		progressDialog.show();
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				Utility.showToast(context, getString(R.string.msg_network_fail));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					Utility.showToast(context, jsonObject.getString("msg"));
					if (jsonObject.getInt("status") == 1) {
						// Clears the list that backs the adapter in place, so notifyDataSetChanged
						// shows an empty list without building a new adapter.
						dataBeans.getDataList().clear();
						updateActivity();
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utility.showToast(context, getString(R.string.msg_network_fail));
				}
			}
		});
	}

	/**
	 * Brings the screen in line after the list changes: the title count is updated, and if the
	 * list is empty the no-data view is added. It then broadcasts LendFragment.ACTION so receivers
	 * registered for that action can refresh too.
	 */
	public void updateActivity() {
		tv_title.setText(getString(R.string.packet_title) + "【" + dataBeans.getDataList().size() + "】");
		if (dataBeans.getDataList().size() == 0) {
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.listViewParent);
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.layout_nodata, null);
			frameLayout.addView(view);
		}
		Intent intent = new Intent(LendFragment.ACTION);
		context.sendBroadcast(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Drops the old adapter so a stale list is not shown while the new download runs.
		if(listView.getAdapter() != null){
			listView.setAdapter(null);
		}
		linear_bottom.setVisibility(View.GONE);
		// 去掉上次加在列表和加载视图之后的无数据视图
		FrameLayout body = (FrameLayout) findViewById(R.id.listViewParent);
		// Keeps every child up to and including loadingView and removes the rest, e.g. with
		// loadingView at index 1 and 3 children, first is 2 and one view is removed.
		int first = body.indexOfChild(loadingView) + 1;
		body.removeViews(first, body.getChildCount() - first);
		// The count is reset to zero here and set again only when the download returns items.
		tv_title.setText(getString(R.string.packet_title) + "【0】");
		downloadData(url);
	}
}
