/*
 * Lists the books in one order. The request URL arrives as the "url" intent extra, and
 * downloadData fetches it. onSuccess parses the "data" array into OrderInfoBean items and binds
 * them to the ListView through OrderInfoAdapter. A tap on a row opens BookInfoActivity with that
 * item's url. dataList is built in onSuccess and is the same list the adapter shows, so row
 * positions index straight into it.
 */
package com.dorralin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorralin.R;
import com.dorralin.adapter.OrderInfoAdapter;
import com.dorralin.bean.OrderInfoBean;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单进程
 *
 */
public class OrderInfoActivity extends BaseActivity {
	private ListView listView;
	private List<OrderInfoBean> dataList;
	
	private Context context;
	//加载
	private View loadingView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_orderinfo);
		this.context = this;
		this.listView = (ListView) this.findViewById(R.id.listView);
		loadingView = findViewById(R.id.loadingView);
		String url = this.getIntent().getStringExtra("url");
		// A missing or empty extra closes the screen without sending any request.
		if(TextUtils.isEmpty(url)){
			finish();
			Utility.showToast(context, "参数错误");
			return;
		}
		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_push_right,R.anim.anim_push_left);
				
			}
		});
		this.downloadData(url);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,BookInfoActivity.class);
				// position indexes dataList, the list that was passed to the adapter, so each row
				// opens its own book URL.
				intent.putExtra("url", dataList.get(position).getUrl());
				startActivity(intent);
				overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
				
			}
		});
		
	}
	/**
	 * 下载并绑定数据
	 */
	private void downloadData(String url){
		// A new HttpUtils instance is made for each call.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure hides the loading view and says so; the list stays empty.
				loadingView.setVisibility(View.GONE);
				Utility.showToast(context, getString(R.string.msg_exception));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingView.setVisibility(View.GONE);
				String jsonString = responseInfo.result;
				// A fresh list is built for each reply, so the click handler always reads the
				// items of the latest bound response.
				dataList = new ArrayList<OrderInfoBean>();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// A status of 0 only shows the server's message; parsing of "data" still goes
					// on.
					if(jsonObject.getInt("status") == 0){
						Utility.showToast(context, jsonObject.getString("msg"));
					}
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						OrderInfoBean orderInfoBean = new OrderInfoBean();
						JSONObject json = jsonArray.getJSONObject(i);
						// Each field is read with getString, so one missing key throws, and the
						// adapter is never set for this reply.
						orderInfoBean.setTitle(json.getString("title"));
						orderInfoBean.setClickCount(json.getString("clickcount"));
						orderInfoBean.setLendCount(json.getString("lendcount"));
						orderInfoBean.setSelfLendCount(json.getString("selflendcount"));
						orderInfoBean.setImg(json.getString("img"));
						orderInfoBean.setUrl(json.getString("url"));
						dataList.add(orderInfoBean);
					}
					OrderInfoAdapter orderInfoAdapter = new OrderInfoAdapter(context, dataList);
					listView.setAdapter(orderInfoAdapter);
				} catch (JSONException e) {
					// A parse error is only printed, so the list stays empty and no message is
					// shown to the user.
					e.printStackTrace();
				}
				
			}
		});
	}

}
