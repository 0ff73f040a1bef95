/*
 * Lists the user's favorite books page by page and keeps a running count in the title.
 * downloadData fetches one page with the GET cache off. The first successful page becomes
 * dataBeans and backs a new FavoriteAdapter, and later pages are appended to that list along with
 * the new paging fields. The scroll listener requests dataBeans' next page when the end of the
 * list is near and isLoading is false. updateActivity keeps the count and the empty view in step
 * after an item leaves the list.
 */
package com.dorralin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.adapter.FavoriteAdapter;
import com.dorralin.bean.BookInfoBean;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.UserBean;
import com.dorralin.data.JsonFormat;
import com.dorralin.data.SharedPrefs;
import com.dorralin.fragment.LendFragment;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class FavoriteActivity extends BaseActivity {
	private Context context;
	private HttpUtils httpUtils;
	private DataBeans<BookInfoBean> dataBeans;
	private FavoriteAdapter adapter;
	/**
	 * Set when a request starts and cleared on failure or on a non-empty reply, so onScroll does
	 * not send the same page twice while one is in flight.
	 */
	private Boolean isLoading = false;
	private ListView listView;
	private View loadingView;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		context = this;
		httpUtils = new HttpUtils();
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The count starts at 0 and is replaced by totalRecords once a status-1 page arrives.
		tv_title.setText(getString(R.string.favorite_title)+"【0】");
		loadingView = findViewById(R.id.loadingView);
		listView = (ListView) findViewById(R.id.listView);
		findViewById(R.id.btn_back).setOnClickListener(myOnClickListener);
		SharedPrefs sharedPrefs = new SharedPrefs();
		// The auth value comes from the user info stored in SharedPrefs.
		UserBean userBean = sharedPrefs.getUserInfo(context);
		String url = getString(R.string.url) + "?a=getFavorite&auth=" +  userBean.getAuth();
		downloadData(url);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				BookInfoBean bookInfoBean = dataBeans.getDataList().get(arg2);
				Intent intent = new Intent(context, BookInfoActivity.class);
				intent.putExtra("url", bookInfoBean.getUrl());
				startActivity(intent);
				overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 20 rows and rows 12 to 19 on screen, 12 + 8 = 20 >= 19, so the
				// next page loads. An empty nextPage string means there is no further page. The
				// adapter check waits for the first page, which is also when dataBeans is set.
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
						&& listView.getAdapter() != null && !isLoading
						&& dataBeans.getNextPage().length() > 0) {
					downloadData(dataBeans.getNextPage());
				}
			}
		});
	}
	
	private void downloadData(String url) {
		isLoading = true;
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isLoading = false;
				loadingView.setVisibility(View.GONE);
				Utility.showToast(context, arg1);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loadingView.setVisibility(View.GONE);
				String jsonString = arg0.result;
				// Parsed into a separate object so that a later page is merged into dataBeans
				// rather than replacing the list the adapter holds.
				DataBeans<BookInfoBean> dataBeans_new = new JsonFormat().getFavoriteBook(jsonString);
				if(dataBeans_new.getStatus()==0) {
					Utility.showToast(context, dataBeans_new.getMsg());
				}
				// An empty page, including the one that comes with status 0, adds the no-data
				// layout to the list's FrameLayout parent and shows the no-data toast.
				if(dataBeans_new.getDataList().size()==0) {
					FrameLayout parentFL = (FrameLayout) findViewById(R.id.listViewParent);
					View nodataView = LayoutInflater.from(context).inflate(R.layout.layout_nodata, null);
					parentFL.addView(nodataView);
					Utility.showToast(context, getString(R.string.msg_no_data));
				}
				else {
					// Only status 1 changes the data; a non-empty reply with another status only
					// clears isLoading.
					if(dataBeans_new.getStatus()==1) {
						if (listView.getAdapter() == null) {
							dataBeans = dataBeans_new;
							adapter = new FavoriteAdapter(context, dataBeans.getDataList());
							listView.setAdapter(adapter);
						} else {
							List<BookInfoBean> newDataList = dataBeans_new.getDataList();
							// Appending into the list the adapter was built with, then calling
							// notifyDataSetChanged, grows the rows without making a new adapter.
							dataBeans.getDataList().addAll(newDataList);
							dataBeans.setLastPage(dataBeans_new.getLastPage());
							dataBeans.setNextPage(dataBeans_new.getNextPage());
							dataBeans.setTotalPage(dataBeans_new.getTotalPage());
							dataBeans.setTotalRecords(dataBeans_new.getTotalRecords());
							adapter.notifyDataSetChanged();
						}
						tv_title.setText(getString(R.string.favorite_title)+"【"+dataBeans.getTotalRecords()+"】");
					}
					isLoading = false;
				}
			}
		});
	}
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Called after one favorite has left the list: lowers totalRecords, refreshes the count and shows
	 * the no-data view when the list is empty. It then broadcasts LendFragment.ACTION. dataBeans must
	 * already be loaded.
	 */
	public void updateActivity() {
		// Example: a title showing 【5】 shows 【4】 after one call.
		dataBeans.setTotalRecords(dataBeans.getTotalRecords() - 1);
		tv_title.setText(getString(R.string.favorite_title)+"【"+dataBeans.getTotalRecords()+"】");
		if(dataBeans.getDataList().size() == 0) {
			FrameLayout parentFL = (FrameLayout) findViewById(R.id.listViewParent);
			View nodataView = LayoutInflater.from(context).inflate(R.layout.layout_nodata, null);
			parentFL.addView(nodataView);
		}		
		// Sends the LendFragment.ACTION broadcast with no extras, so receivers registered for that
		// action can refresh.
		Intent intent = new Intent(LendFragment.ACTION);
		context.sendBroadcast(intent);
	}
}
