/*
 * Shows a paged list of book entries fetched over HTTP and opens the tapped entry's URL in
 * WebViewActivity. onCreate requests the first page, then installs a click listener and a scroll
 * listener. The scroll listener calls downloadData again with the server's next-page URL. Each
 * response goes through JsonFormat.getKnowledge. The first successful page creates the adapter;
 * later pages are appended to the shared dataBeans. The isLoading flag keeps only one request in
 * flight at a time.
 */
package com.dorralin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorralin.R;
import com.dorralin.activity.BaseActivity;
import com.dorralin.activity.WebViewActivity;
import com.dorralin.adapter.KnowledgeAdapter;
import com.dorralin.bean.BookInfoBean;
import com.dorralin.bean.DataBeans;
import com.dorralin.data.JsonFormat;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class KnowledgeFragment extends BaseActivity {

	private ListView listView;

	private View loadingView;

	private KnowledgeAdapter adapter;

	/**
	 * Set to true at the start of downloadData and back to false in either callback. onScroll
	 * tests it, because it fires many times while the user scrolls and would otherwise start
	 * duplicate next-page requests.
	 */
	private Boolean isLoading = false;

	/**
	 * Assigned once, from the first successful response. Later pages are merged into it, so its
	 * list holds every row loaded so far. Its next-page value decides whether onScroll asks for
	 * more.
	 */
	DataBeans<BookInfoBean> dataBeans;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge);
		mContext = this;
		listView = (ListView) findViewById(R.id.listView);
		loadingView = findViewById(R.id.loadingView);
		downloadData(getString(R.string.url));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is used directly as an index into dataBeans' list, which is
				// the list the adapter was created with.
				BookInfoBean bean = dataBeans.getDataList().get(arg2);
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", bean.getUrl());
				startActivity(intent);
				overridePendingTransition(
						R.anim.anim_to_right, R.anim.anim_to_left);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			// Loads when the last visible row reaches the second-to-last item. For example, with
			// 10 as the first visible item, 8 visible and 19 in total, 10 + 8 = 18 >= 19 - 1, so a
			// request starts. An empty next-page value stops paging, and a null adapter means the
			// first page has not arrived yet.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page when the end of the list is near
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
						&& listView.getAdapter() != null && !isLoading
						&& !TextUtils.isEmpty(dataBeans.getNextPage())) {

					downloadData(dataBeans.getNextPage());
				}
			}

		});
	}

	private void downloadData(String url) {
		isLoading = true;
		RequestParams params = new RequestParams();
		// The base URL gets the query parameter a=knowledge. Next-page URLs that already contain
		// "knowledge" are sent as they are, so the parameter is not added twice.
		if (!url.contains("knowledge")) {
			params.addQueryStringParameter("a", "knowledge");
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						DataBeans<BookInfoBean> dataBeans_new = new JsonFormat()
								.getKnowledge(result);
						// A response whose status is not 1 leaves the list and paging state
						// unchanged; only the loading flag and spinner are reset below.
						if (dataBeans_new.getStatus() == 1) {
							// A missing adapter marks the first page. That response becomes
							// dataBeans and backs a new adapter.
							if (listView.getAdapter() == null) {
								dataBeans = dataBeans_new;
								adapter = new KnowledgeAdapter(mContext,
										dataBeans.getDataList());
								listView.setAdapter(adapter);
							} else {
								// On later pages, rows are appended to the list the adapter was
								// built from. The paging fields are copied over so the next scroll
								// follows the new next-page value.
								List<BookInfoBean> newDataList = dataBeans_new
										.getDataList();
								dataBeans.getDataList().addAll(newDataList);
								dataBeans.setLastPage(dataBeans_new
										.getLastPage());
								dataBeans.setNextPage(dataBeans_new
										.getNextPage());
								dataBeans.setTotalPage(dataBeans_new
										.getTotalPage());
								dataBeans.setTotalRecords(dataBeans_new
										.getTotalRecords());
								adapter.notifyDataSetChanged();
							}
						}
						// Runs for every successful reply, whatever its status, so paging can
						// resume. On failure the same reset happens below.
						isLoading = false;
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						isLoading = false;
						loadingView.setVisibility(View.GONE);
						Utility.showToast(mContext, getString(R.string.msg_exception));
					}
				});
	}
}
