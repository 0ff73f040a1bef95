/*
 * Shows an order summary fetched from a URL passed in the intent, and lets the user post it.
 * getOrder GETs that URL with the GET cache turned off, fills the contact fields, rebuilds
 * dataList and attaches a new SampleAdapter. Coming back from UpdateAddrActivity fires
 * onActivityResult, which fetches the same URL again so the edited address shows. Posting sends
 * the URL with "confirmOrder" replaced by "doOrder" through doPost, which closes the screen when
 * the server answers status 1.
 */
package com.dorralin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.bean.BookInfoBean;
import com.dorralin.utils.Utility;
import com.dorralin.utils.ViewUtils;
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

public class ConfirmOrderActivity extends BaseActivity {

	private Context context;
	private TextView tv_name,
					 tv_phone,
					 tv_sendtime,
					 tv_address,
					 tv_jieyue;
	private Button btn_modify_address,
				   btn_modify_packet,
				   btn_post_order;
	private ListView listView;
	private SampleAdapter adapter;
	private List<BookInfoBean> dataList;
	/**
	 * Kept from the intent both for reloads and for deriving the post URL; onCreate finishes early
	 * when it is null, so the listeners that use it are only set when it is present.
	 */
	String url;
	private HttpUtils httpUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_confirmorder);
		tv_jieyue = (TextView) findViewById(R.id.tv_jieyue);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_name = (TextView) findViewById(R.id.tv_name);
		btn_modify_address = (Button) findViewById(R.id.btn_modify_address);
		btn_modify_packet = (Button) findViewById(R.id.btn_modify_packet);
		btn_post_order = (Button) findViewById(R.id.btn_post_order);
		listView = (ListView) findViewById(R.id.listView);
		url = getIntent().getStringExtra("url");
		if (url==null) {
			finish();
			// The return stops onCreate here, so no request is sent and no click listeners are
			// attached once finish has been called.
			return;
		}
		httpUtils = new HttpUtils();
		getOrder(url);
		findViewById(R.id.btn_back).setOnClickListener(myOnClickListener);
		btn_modify_address.setOnClickListener(myOnClickListener);
		btn_modify_packet.setOnClickListener(myOnClickListener);
		btn_post_order.setOnClickListener(myOnClickListener);
	}

	/**
	 * Runs for any request code and result code, including a cancelled address edit, and simply
	 * reloads the order.
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		getOrder(url);
	}
	private void getOrder(String url) {
		// Turning off GET caching on the static sHttpCache makes the reload after an address edit
		// reach the server instead of reusing the earlier reply.
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utility.showToast(context, getString(R.string.msg_exception));
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String jsonString = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// Any status other than 1 leaves the screen unchanged with no message; a reply
					// missing one of the read keys throws JSONException and shows the error toast
					// instead.
					if(jsonObject.getInt("status") == 1) {
						// A new list on each success, so a reload replaces the books instead of
						// appending to them.
						dataList = new ArrayList<BookInfoBean>();
						String address = jsonObject.getString("address");
						String phone = jsonObject.getString("phone");
						String name = jsonObject.getString("name");
						String sendtime = jsonObject.getString("sendtime");
						tv_address.setText("配送地址："+address);
						tv_name.setText("联系人："+name);
						tv_phone.setText("联系电话："+phone);
						tv_sendtime.setText("配送时间："+sendtime);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							BookInfoBean bookInfoBean = new BookInfoBean();
							bookInfoBean.setTitle(jsonArray.getJSONObject(i).getString("title"));
							dataList.add(bookInfoBean);
						}
						adapter = new SampleAdapter();
						listView.setAdapter(adapter);
						new ViewUtils().setListViewHeightBasedOnChildren(listView);
						// Example: a "data" array with three entries gives a heading ending in
						// "(共3本)".
						tv_jieyue.setText("您本次要借阅的图书(共"+dataList.size()+"本)");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utility.showToast(context, getString(R.string.msg_exception));
				}
			}
		});
	}
	
	private void doPost(String url) {
		// The dialog is final so both callbacks can reach it, and each callback dismisses it
		// first, whether the request failed or succeeded.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(getString(R.string.posting));
		pd.show();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pd.dismiss();
				Utility.showToast(context, getString(R.string.msg_exception));
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				pd.dismiss();
				String jsonString = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// The server's msg is shown whatever the status; only status 1 closes the
					// screen, and any other status leaves the user here to try again.
					Utility.showToast(context, jsonObject.getString("msg"));
					if(jsonObject.getInt("status") == 1) {
						finish();
					}
				}  catch (JSONException e) {
					e.printStackTrace();
					Utility.showToast(context, getString(R.string.msg_exception));
				}
			}
		});
	}
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			// Handled the same as btn_back: it only finishes this screen.
			case R.id.btn_modify_packet:
				finish();
				break;
			case R.id.btn_modify_address:
				Intent addrIntent = new Intent(context, UpdateAddrActivity.class);
				// Request code 101 is not checked in onActivityResult, where any returning result
				// triggers a reload.
				startActivityForResult(addrIntent, 101);
				overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
				break;
			case R.id.btn_post_order:
				// String.replace swaps every occurrence, so a URL carrying a=confirmOrder is sent
				// as a=doOrder with its other parameters unchanged.
				doPost(url.replace("confirmOrder","doOrder"));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Reads the activity's dataList field directly rather than holding its own copy, so it always
	 * shows the list that getOrder last assigned.
	 */
	private class SampleAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh with only its title set.
			View view = LayoutInflater.from(context).inflate(R.layout.confirm_order_item, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			BookInfoBean bookInfoBean = (BookInfoBean) getItem(position);
			tv_title.setText(bookInfoBean.getTitle());
			return view;
		}
		
	}
}
