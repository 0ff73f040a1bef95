package com.dorralin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.activity.BaseActivity;
import com.dorralin.activity.BookInfoActivity;
import com.dorralin.adapter.LendAdapter;
import com.dorralin.app.MyApplication;
import com.dorralin.bean.BookInfoBean;
import com.dorralin.bean.DataBeans;
import com.dorralin.data.JsonFormat;
import com.dorralin.data.SharedPrefs;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 借阅标签页：图书列表，可按书名搜索，滚动到底部加载下一页。
 * 收到 ACTION 广播（书包或库存变化）时重新加载第一页。
 */
public class LendFragment extends BaseActivity {

	public static String ACTION = "com.dorralin.fragment.lend";

	private Context context;
	private EditText et_search;
	private ListView listView;
	private View loadingView;
	private View nodataView;
	private LendAdapter adapter;
	private DataBeans<BookInfoBean> dataBeans;
	private Boolean isLoading = false;
	// 每次请求第一页加一，之前发出的请求的结果到达时丢弃
	private int firstPageCount = 0;
	// 当前搜索的书名，空为全部
	private String title = "";

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			updateActivity();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lend);
		context = this;
		et_search = (EditText) findViewById(R.id.et_search);
		listView = (ListView) findViewById(R.id.listView);
		loadingView = findViewById(R.id.loadingView);
		Button btn_search = (Button) findViewById(R.id.btn_search);

		FrameLayout body = (FrameLayout) findViewById(R.id.listViewParent);
		nodataView = LayoutInflater.from(context).inflate(R.layout.layout_nodata, null);
		nodataView.setVisibility(View.GONE);
		body.addView(nodataView);

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(et_search.getText().toString().trim());
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(et_search.getText().toString().trim());
					return true;
				}
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				BookInfoBean bean = dataBeans.getDataList().get(position);
				Intent intent = new Intent(context, BookInfoActivity.class);
				intent.putExtra("url", bean.getUrl());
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
				// 滚动到底部且没有正在加载时，按服务器给的 nextpage 原样请求下一页
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
						&& listView.getAdapter() != null
						&& !isLoading
						&& !TextUtils.isEmpty(dataBeans.getNextPage())) {
					downloadData(dataBeans.getNextPage(), null);
				}
			}
		});

		registerReceiver(receiver, new IntentFilter(ACTION));
		// 第一页在 onResume 中加载，首页带来的书名也在那里处理
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication app = (MyApplication) getApplicationContext();
		String appTitle = app.getTitle();
		if (!TextUtils.isEmpty(appTitle)) {
			et_search.setText(appTitle);
			app.setTitle("");
			search(appTitle);
		} else if (dataBeans == null && !isLoading) {
			search(et_search.getText().toString().trim());
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 书包或库存变化后，按当前书名重新加载第一页
	 */
	public void updateActivity() {
		search(title);
	}

	private void search(String title) {
		this.title = title;
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("auth", new SharedPrefs().getUserInfo(context).getAuth());
		if (!TextUtils.isEmpty(title)) {
			params.addQueryStringParameter("title", title);
		}
		downloadData(getString(R.string.url_lend), params);
	}

	/**
	 * params 不为空时是新的第一页：显示加载中并清空列表；为空时 url 是 nextpage，结果追加到列表。
	 */
	private void downloadData(String url, RequestParams params) {
		isLoading = true;
		final boolean firstPage = params != null;
		if (firstPage) {
			firstPageCount++;
			loadingView.setVisibility(View.VISIBLE);
			nodataView.setVisibility(View.GONE);
			listView.setAdapter(null);
			adapter = null;
			dataBeans = null;
		}
		// 库存和书包状态会变，不用缓存
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
		HttpUtils httpUtils = new HttpUtils();
		final int count = firstPageCount;
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (count != firstPageCount)
					return;
				isLoading = false;
				loadingView.setVisibility(View.GONE);
				if (firstPage)
					nodataView.setVisibility(View.VISIBLE);
				Utility.showToast(context, getString(R.string.msg_exception));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (count != firstPageCount)
					return;
				isLoading = false;
				loadingView.setVisibility(View.GONE);
				DataBeans<BookInfoBean> dataBeans_new = new JsonFormat().getBookList(responseInfo.result);
				if (dataBeans_new.getStatus() == 0) {
					Utility.showToast(context, dataBeans_new.getMsg());
					return;
				}
				if (firstPage) {
					dataBeans = dataBeans_new;
					adapter = new LendAdapter(context, 0, dataBeans.getDataList());
					listView.setAdapter(adapter);
					if (dataBeans.getDataList().size() == 0) {
						nodataView.setVisibility(View.VISIBLE);
						Utility.showToast(context, getString(R.string.msg_no_data));
					}
				} else {
					List<BookInfoBean> dataList = dataBeans_new.getDataList();
					dataBeans.getDataList().addAll(dataList);
					dataBeans.setLastPage(dataBeans_new.getLastPage());
					dataBeans.setNextPage(dataBeans_new.getNextPage());
					dataBeans.setTotalPage(dataBeans_new.getTotalPage());
					dataBeans.setTotalRecords(dataBeans_new.getTotalRecords());
					adapter.notifyDataSetChanged();
				}
			}
		};
		if (firstPage)
			httpUtils.send(HttpRequest.HttpMethod.GET, url, params, callBack);
		else
			httpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
	}
}
