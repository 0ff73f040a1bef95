/*
 * Shows a paged list of top books and loads the next page when the user scrolls near the end. The
 * first request has no auth, so downloadData appends it, shows the loading view and drops any
 * adapter; the first successful page then becomes dataBeans and backs a new adapter. Later page
 * URLs come from dataBeans' next-page value and are sent as given, and their items are appended to
 * the same list. isLoading stops the scroll listener from starting a second request while one is
 * in flight.
 */
package com.dorralin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dorralin.R;
import com.dorralin.adapter.BookTopicAdapter;
import com.dorralin.bean.BookInfoBean;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.UserBean;
import com.dorralin.data.JsonFormat;
import com.dorralin.data.SharedPrefs;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class TopicActivity extends BaseActivity {
	
	private Context context;
	private ListView listView;
	private BookTopicAdapter adapter;
	private DataBeans<BookInfoBean> dataBeans;
	/**
	 * Set when downloadData starts and cleared on failure or at the end of a successful response.
	 */
	private Boolean isLoading = false;
	private View loadingView;
	private View nodataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		context = this;
		listView = (ListView)findViewById(R.id.listView);
		loadingView = findViewById(R.id.loadingView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				BookInfoBean bookInfoBean = dataBeans.getDataList().get(position);
				Intent intent = new Intent(context, BookInfoActivity.class);
				intent.putExtra("url", bookInfoBean.getUrl());
				startActivity(intent);
				overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
			}
		});
		
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last visible row reaches the second-to-last item, e.g. 20 items
				// with first visible 12 and 7 visible gives 19 >= 19. The adapter check means
				// dataBeans has been set.
				if(firstVisibleItem + visibleItemCount >= totalItemCount - 1 // 是否滚动到底部
						&& listView.getAdapter() != null 
						&& !isLoading // 是否执行了下载
						&& !TextUtils.isEmpty(dataBeans.getNextPage())){
					downloadData(dataBeans.getNextPage());
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
			}
		});
		
		// The request is sent before nodataView exists; the callback uses that view, so this
		// relies on the callback running after onCreate returns.
		downloadData(getString(R.string.url) + "?a=getTopBook");
		FrameLayout body = (FrameLayout) findViewById(R.id.listViewParent);
		LayoutInflater inflater = LayoutInflater.from(context);
		nodataView = inflater.inflate(R.layout.layout_nodata, null);
		nodataView.setVisibility(View.GONE);
		body.addView(nodataView);
	}

	private void downloadData(String url) {
		isLoading = true;
		HttpUtils httpUtils = new HttpUtils();
		// A URL without auth= counts as a fresh first-page load: the list is reset so the success
		// path replaces dataBeans, and the stored auth is added.
		if(!url.contains("auth=")){
			loadingView.setVisibility(View.VISIBLE);
			if(listView.getAdapter() != null){
				listView.setAdapter(null);
			}
			SharedPrefs sharedPrefs = new SharedPrefs();
			UserBean userBean = sharedPrefs.getUserInfo(context);
			url += "&auth=" + userBean.getAuth();
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				isLoading = false;
				loadingView.setVisibility(View.GONE);
				nodataView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingView.setVisibility(View.GONE);
				nodataView.setVisibility(View.GONE);
				String json = responseInfo.result;
				DataBeans<BookInfoBean> dataBeans_new = new JsonFormat().getBookList(json);
				if (dataBeans_new.getStatus() == 1) {
					if(dataBeans_new.getDataList().size() == 0){
						nodataView.setVisibility(View.VISIBLE);
						Utility.showToast(context, getString(R.string.msg_no_data));
						return;
					}
					// No adapter means a first page, which becomes the list. Otherwise the new
					// items are appended and the paging fields are copied over, so the next scroll
					// uses the new next-page URL.
					if(listView.getAdapter() == null){
						dataBeans = dataBeans_new;
						adapter = new BookTopicAdapter(context, dataBeans.getDataList());
						listView.setAdapter(adapter);
					} else{
						List<BookInfoBean> dataList = dataBeans_new.getDataList();
						dataBeans.getDataList().addAll(dataList);
						dataBeans.setLastPage(dataBeans_new.getLastPage());
						dataBeans.setNextPage(dataBeans_new.getNextPage());
						dataBeans.setTotalPage(dataBeans_new.getTotalPage());
						dataBeans.setTotalRecords(dataBeans_new.getTotalRecords());
						adapter.notifyDataSetChanged();
					}
				} else {
					Utility.showToast(context, dataBeans_new.getMsg());
				}
				isLoading = false;
			}
		});
	}
}
