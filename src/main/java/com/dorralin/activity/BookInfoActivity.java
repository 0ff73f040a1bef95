/*
 * Shows one book's details, fetched as JSON from the "url" extra, with an auto-advancing image
 * gallery and its dots, a related-books grid, a comment list and packet/favorite toggles. onCreate
 * wires the views and listeners, then starts two GET requests: downloadData fills the page from a
 * DataBeans<BookInfoBean>, and getComment loads the comments. The dataBeans field stays null until
 * downloadData succeeds, yet the gallery, grid and button listeners all read it. onStart and
 * onStop post and remove a Runnable that advances the gallery, and a touch pauses it. Returning
 * from CommentActivity reloads the comments.
 */
package com.dorralin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.adapter.BookInfoGridAdapter;
import com.dorralin.adapter.BookInfoViewAdapter;
import com.dorralin.adapter.CommentAdapter;
import com.dorralin.bean.BookInfoBean;
import com.dorralin.bean.CommentBean;
import com.dorralin.bean.DataBeans;
import com.dorralin.custom.HHGallery;
import com.dorralin.custom.MyGridView;
import com.dorralin.data.JsonFormat;
import com.dorralin.fragment.LendFragment;
import com.dorralin.utils.Utility;
import com.dorralin.utils.ViewUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绘本详细信息
 */
public class BookInfoActivity extends BaseActivity {
	private Context context = this;
	private Button btn_comment;
	private TextView tv_book_title,tv_age,tv_author,tv_press,tv_price,tv_summary
	,tv_type,tv_theme,tv_take_packet,tv_take_favorite;

	private View scrollView,loadingView,linear_cong,linear_bottom;
	private String url;
	private LinearLayout pageControlLayout;
	private HHGallery headGallery;
	private Handler handler = new Handler();
	/**
	 * Moves the gallery one position forward with animation and then reposts itself, so once
	 * posted it repeats every 4000 ms until removed. The dots follow through the selection
	 * listener, not from here.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			headGallery.setSelection(headGallery
					.getSelectedItemPosition() + 1,true);
			handler.postDelayed(this, 4000);
		}
	};

	private ListView listView;
	private DataBeans<CommentBean> dataBeans_Comment;
	private CommentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookinfo);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_book_title = (TextView) findViewById(R.id.tv_book_title);
		tv_theme = (TextView) findViewById(R.id.tv_theme);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_press = (TextView) findViewById(R.id.tv_press);
		tv_summary = (TextView) findViewById(R.id.tv_summary);
		scrollView = findViewById(R.id.scrollView);
		loadingView = findViewById(R.id.loadingView);
		linear_cong = findViewById(R.id.linear_cong);
		tv_take_favorite = (TextView) findViewById(R.id.tv_take_favorite);
		tv_take_packet = (TextView) findViewById(R.id.tv_take_packet);
		linear_bottom = findViewById(R.id.linear_bottom);
		listView = (ListView) findViewById(R.id.listView);
		myGridView = (MyGridView) findViewById(R.id.myGridView);
		url = getIntent().getStringExtra("url");
		// With a missing or empty URL the activity closes before any listener or request is set
		// up.
		if (TextUtils.isEmpty(url)) {
			Utility.showToast(context, "参数错误");
			finish();
		}else {
			findViewById(R.id.btn_back).setOnClickListener(myClickListener);
			tv_take_packet.setOnClickListener(myClickListener);
			tv_take_favorite.setOnClickListener(myClickListener);
			btn_comment.setOnClickListener(myClickListener);

			pageControlLayout = (LinearLayout) findViewById(R.id.pageControlLayout);
			headGallery = (HHGallery) findViewById(R.id.hHGallery);
			headGallery.setUnselectedAlpha(100);
			headGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent intent = new Intent(context, ViewPagerActivity.class);
					intent.putExtra("imgs", dataBeans.getT().getImgs());
					startActivity(intent);
					overridePendingTransition(R.anim.anim_to_right,R.anim.anim_to_left);
				}
			});
			headGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int position, long id) {
					// Reduces the gallery position modulo the image count to get a dot index, so
					// positions past the image count wrap: with 3 images, position 7 lights dot 1.
					int index = position % dataBeans.getT().getImgs().length;
					selectPagePoint(index);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			headGallery.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Down and move stop auto-advance while the user drags. Any other action, such
					// as up or cancel, restarts the 4000 ms delay, and removing first keeps at
					// most one pending post. Returning false lets the gallery still handle the
					// touch itself.
					if (event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_MOVE) {
						handler.removeCallbacks(runnable);
					} else {
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 4000);
					}
					return false;
				}
			});
			myGridView.setSelector(android.R.color.transparent);
			myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent intent = new Intent(context, BookInfoActivity.class);
					// Opens a new instance of this activity for the tapped related book. The
					// position indexes the same data list the grid adapter was built from.
					intent.putExtra("url", dataBeans.getDataList().get(position).getUrl());
					startActivity(intent);
				}
			});

			downloadData(url);
			// The comment URL is the book URL with every "bookData" replaced by "getComment", so
			// "bookData/5" becomes "getComment/5".
			getComment(url.replace("bookData", "getComment"));
		}
	}

	private DataBeans<BookInfoBean> dataBeans;
	MyGridView myGridView;

	/**
	 * Loads the book page and, on success, fills every field; the loading view is hidden on both
	 * success and failure.
	 */
	private void downloadData(String url){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utility.showToast(context, arg1);
				loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingView.setVisibility(View.GONE);
				//解析数据
				String jsonString  = responseInfo.result;
				dataBeans = new JsonFormat().getBookInfo(jsonString);
				// Status 0 is treated as an error: the server message is shown and the page
				// closes.
				if (dataBeans.getStatus() == 0) {
					Utility.showToast(context, dataBeans.getMsg());
					finish();
				}else {
					// The comment button appears only when isLogin is 1; otherwise it keeps its
					// layout visibility.
					if (dataBeans.getIsLogin() == 1) {
						btn_comment.setVisibility(View.VISIBLE);
					}
					scrollView.setVisibility(View.VISIBLE);

					BookInfoBean bean = dataBeans.getT();
					tv_book_title.setText(bean.getTitle());
					tv_age.setText(Html.fromHtml("<strong>年龄：</strong>"+bean.getAge()));
					tv_author.setText(Html.fromHtml("<strong>作者：</strong>"+bean.getAuthor()));
					tv_press.setText(Html.fromHtml("<strong>出版社：</strong>"+bean.getPress()));
					tv_price.setText(Html.fromHtml("<strong>定价：</strong>"+bean.getTprice()));
					tv_summary.setText(bean.getSummary());
					tv_theme.setText(Html.fromHtml("<strong>绘本主题：</strong>"+bean.getTheme()));
					tv_type.setText(Html.fromHtml("<strong>包装：</strong>"+bean.getPackaging()));

					// These label strings are the same ones doTake compares against to decide
					// which way to flip each toggle.
					if (TextUtils.isEmpty(bean.getPacket())) {
						// 没领取过
						tv_take_packet.setText(R.string.take_packet);
					}else {
						// 领取过
						tv_take_packet.setText(R.string.delete_packet);
					}

					if (TextUtils.isEmpty(bean.getFavorite())) {
						// 没领取过
						tv_take_favorite.setText(R.string.take_favorite);
					}else {
						// 领取过
						tv_take_favorite.setText(R.string.delete_favorite);
					}

					BookInfoViewAdapter adapter = new BookInfoViewAdapter(context, bean.getImgs());
					headGallery.setAdapter(adapter);
					// Builds one dot per image for the gallery indicator.
					initPageLayout(bean.getImgs().length);

					// A zhucong value of "2" shows the related-books grid section; any other value
					// shows the bottom bar instead.
					if (bean.getZhucong().equals("2")) {
						linear_cong.setVisibility(View.VISIBLE);
						BookInfoGridAdapter gridAdapter = new BookInfoGridAdapter(context, dataBeans.getDataList());
						myGridView.setAdapter(gridAdapter);
					}else {
						linear_bottom.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private void getComment(String urlString) {
		// Turns off GET caching on the cache shared through the static sHttpCache, so a reload
		// after posting a comment fetches fresh data; this also affects later GETs from any
		// HttpUtils.
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, urlString, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// 重新加载失败时放回原来的评论
				listView.setAdapter(adapter);
				Utility.showToast(context, getString(R.string.msg_exception));
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonString = responseInfo.result;
				dataBeans_Comment = new JsonFormat().getComment(jsonString);
				adapter = new CommentAdapter(context, dataBeans_Comment.getDataList());
				listView.setAdapter(adapter);
				// Runs after setAdapter so the helper works with the newly set adapter.
				new ViewUtils().setListViewHeightBasedOnChildren(listView);
			}
		});
	}

	/**
	 * 图片轮播页卡
	 * @param size
	 */
	public void initPageLayout(int size) {
		// For one image or none the dot row is hidden. Old dots are cleared only in the size > 1
		// branch, so a reload with many images does not add duplicate dots.
		if (size <= 1) {
			pageControlLayout.setVisibility(View.GONE);
		} else {
			if (pageControlLayout.getChildCount() >0) {
				pageControlLayout.removeAllViews();
			}
			pageControlLayout.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < size; i++) {
			ImageView dot = new ImageView(context);
			// These values are pixels, so each dot is 10×10 px with a 10 px gap to its right.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10,
					10);
			params.rightMargin = 10;
			dot.setBackgroundResource(R.drawable.dot_normal);
			pageControlLayout.addView(dot, params);
		}
	}

	/**
	 * Highlights the dot at the given index and resets all others; an index outside the children
	 * leaves every dot normal.
	 */
	public void selectPagePoint(int position) {
		int imageNum = pageControlLayout.getChildCount();
		for (int i = 0; i < imageNum; i++) {
			ImageView dot = (ImageView) pageControlLayout
					.getChildAt(i);
			if (position == i) {
				dot.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}

	// 按钮监听
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.btn_back:
					finish();
					overridePendingTransition(R.anim.anim_push_right,R.anim.anim_push_left);
					break;
				case R.id.btn_comment:
					intent.setClass(context, CommentActivity.class);
					// Request code 101 only tags the request: onActivityResult reloads comments
					// for any result.
					intent.putExtra("url", dataBeans.getT().getComment_url());
					startActivityForResult(intent,101);
					break;
				case R.id.tv_take_packet:
					// An isLogin of 0 only shows a toast; otherwise the bean's toggle URL is
					// requested, and the server decides whether it adds or removes.
					if (dataBeans.getIsLogin() == 0) {
						Utility.showToast(context, "您还没有登录");
					}else {
						doTake(dataBeans.getT().getTakePacket());
					}
					break;
				case R.id.tv_take_favorite:
					if (dataBeans.getIsLogin() == 0) {
						Utility.showToast(context, "您还没有登录");
					}else {
						doTake(dataBeans.getT().getTakeFavorite());
					}
					break;
			}
		}
	};


	@Override
	public void onStop() {
		// Stops auto-advance while the page is not visible; onStart posts it again.
		handler.removeCallbacks(runnable);
		super.onStop();
	}

	@Override
	public void onStart() {
		handler.postDelayed(runnable, 4000);
		super.onStart();
	}

	private void doTake(String url){
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(getString(R.string.posting));
		pd.show();

		HttpUtils httpUtils = new HttpUtils();
		// Clears the shared HTTP cache before sending, so the toggle GET is not answered from a
		// cached response.
		HttpUtils.sHttpCache.clear();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pd.dismiss();
				Utility.showToast(context, getString(R.string.msg_exception));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pd.dismiss();
				String jsonString = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					Utility.showToast(context, jsonObject.getString("msg"));
					// On status 1 the key present in the response decides which label flips:
					// "packetCount" flips the packet label, otherwise "favoriteCount" flips the
					// favorite label. The current label text gives the direction.
					if (jsonObject.getInt("status") == 1) {
						// The broadcast carries "exits_packet" only when a packet was just taken.
						// Removing a packet or toggling a favorite sends "empty_packet".
						String action = "empty_packet";
						if (!jsonObject.isNull("packetCount")) {
							if (tv_take_packet.getText().equals(getString(R.string.take_packet))) {
								action = "exits_packet";
								tv_take_packet.setText(R.string.delete_packet);
							}else {
								tv_take_packet.setText(R.string.take_packet);
							}
						}else if (!jsonObject.isNull("favoriteCount")) {
							if (tv_take_favorite.getText().equals(getString(R.string.take_favorite))) {
								tv_take_favorite.setText(R.string.delete_favorite);
							}else {
								tv_take_favorite.setText(R.string.take_favorite);
							}
						}
						Intent intent = new Intent(LendFragment.ACTION);
						intent.putExtra("action", action);
						context.sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the list before reloading; if the reload fails, getComment sets the previous
		// adapter back. This runs for every result, including a plain back press from
		// CommentActivity.
		listView.setAdapter(null);
		getComment(url.replace("bookData", "getComment"));
		super.onActivityResult(requestCode, resultCode, data);
	}
}
