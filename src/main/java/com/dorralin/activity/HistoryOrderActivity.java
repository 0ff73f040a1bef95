/*
 * Shows past orders page by page from a URL passed in the intent, and opens an order's detail
 * screen on tap. All listeners are set before the first downloadData call. Each call makes its own
 * HttpUtils and parses the reply into a new DataBeans. The first page is installed with a
 * HistoryOrderAdapter, and later pages append their rows and paging fields to the existing
 * dataBeans. The scroll listener loads dataBeans' next page near the end of the list while
 * isLoading is false and a next-page link exists.
 */
package com.dorralin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorralin.R;
import com.dorralin.adapter.HistoryOrderAdapter;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.OrderBean;
import com.dorralin.data.JsonFormat;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class HistoryOrderActivity extends BaseActivity {

	private Context mContext;
	private DataBeans<OrderBean> dataBeans;
	private HistoryOrderAdapter adapter;
	private ListView listView;
	private View loadingView;
	/**
	 * Set when downloadData starts and cleared in both callbacks, so onScroll sends at most one
	 * page request at a time.
	 */
	private Boolean isLoading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_order);
		loadingView = findViewById(R.id.loadingView);
		listView = (ListView) findViewById(R.id.listView);
		mContext = this;
		String url = getIntent().getStringExtra("url");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes dataBeans' list directly because the adapter was built
				// from that list.
				OrderBean orderBean = dataBeans.getDataList().get(arg2);
				Intent intent = new Intent(mContext, OrderInfoActivity.class);
				intent.putExtra("url", orderBean.getUrl());
				startActivity(intent);
				overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 10 rows and rows 3 to 9 on screen, 3 + 7 = 10 >= 9, so the next
				// page is fetched unless nextPage is empty.
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
						&& listView.getAdapter() != null && !isLoading
						&& dataBeans.getNextPage().length() > 0) {
					downloadData(dataBeans.getNextPage());
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
			}
		});
		downloadData(url);
	}
	private void downloadData(String url) {
		isLoading = true;
		// A new client for every page request; no client is kept between calls.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isLoading = false;
				loadingView.setVisibility(View.GONE);
				Utility.showToast(mContext, arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// isLoading is cleared on every response, before parsing, so the next scroll can
				// request again.
				isLoading = false;
				loadingView.setVisibility(View.GONE);
				String jsonString = arg0.result;
				DataBeans<OrderBean> dataBeans_new = new JsonFormat().getOrderBean(jsonString);
				// Status 0 shows the server's msg and leaves the list as it is; any other status,
				// even with an empty page, is treated as data.
				if(dataBeans_new.getStatus()==0) {
					Utility.showToast(mContext, dataBeans_new.getMsg());
				}
				else {
					if (listView.getAdapter() == null) {
						dataBeans = dataBeans_new;
						adapter = new HistoryOrderAdapter(mContext, dataBeans.getDataList());
						listView.setAdapter(adapter);
					} else {
						// Rows are appended into the list the adapter already holds, so
						// notifyDataSetChanged is enough to show them.
						List<OrderBean> newDataList = dataBeans_new.getDataList();
						dataBeans.getDataList().addAll(newDataList);
						dataBeans.setLastPage(dataBeans_new.getLastPage());
						dataBeans.setNextPage(dataBeans_new.getNextPage());
						dataBeans.setTotalPage(dataBeans_new.getTotalPage());
						dataBeans.setTotalRecords(dataBeans_new.getTotalRecords());
						adapter.notifyDataSetChanged();
					}
				}
			}
			
		});
	}
}
