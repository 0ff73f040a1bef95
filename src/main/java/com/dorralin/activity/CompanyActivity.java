/*
 * Fetches the company list from the server with one GET, shows it in a list, and on a tap stores
 * the chosen company in SharedPrefs and opens the next screen. onCreate builds the request URL and
 * starts getData. Its callback parses the reply into dataBeans and only then attaches a
 * CompanyAdapter. The item-click handler reads the same dataBeans by position. The "action" extra
 * picks the next screen: "login" leads to RegisterActivity with the company id, and anything else
 * leads to MainActivity.
 */
package com.dorralin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorralin.R;
import com.dorralin.adapter.CompanyAdapter;
import com.dorralin.bean.CompanyBean;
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

public class CompanyActivity extends BaseActivity {

	private Context mContext;
	private HttpUtils httpUtils;
	private ListView listView;
	private View loadingView;
	/**
	 * Read once in onCreate and compared with "login" in the click handler; a missing extra is
	 * null, and "login".equals(null) is false, so it takes the MainActivity branch.
	 */
	private String action;
	/**
	 * Assigned only in getData's onSuccess; the click handler indexes its data list by row
	 * position, which lines up because the adapter is built from that same list.
	 */
	private DataBeans<CompanyBean> dataBeans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		mContext = this;
		httpUtils = new HttpUtils();
		listView = (ListView) findViewById(R.id.listView);
		loadingView = findViewById(R.id.loadingView);
		action = getIntent().getStringExtra("action");
		UserBean userBean = new UserBean();
		// The auth query value is whatever a newly constructed UserBean returns from getAuth.
		String url = getString(R.string.url) + "?a=getCompany&auth="+userBean.getAuth();
		getData(url);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int cid = dataBeans.getDataList().get(position).getId();
				SharedPrefs sPrefs = new SharedPrefs();
				sPrefs.setCompany(dataBeans.getDataList().get(position), mContext);
				Intent intent = new Intent();
				if("login".equals(action)) {
					intent.setClass(mContext, RegisterActivity.class);
					intent.putExtra("cid", cid);
				} else {
					intent.setClass(mContext, MainActivity.class);
				}
				startActivity(intent);
				// Finishing removes this picker from the back stack, so Back on the next screen
				// does not return here.
				finish();
			}
		});
	}
	
	private void getData(String url) {
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				loadingView.setVisibility(View.GONE);
				Utility.showToast(mContext, getString(R.string.msg_exception));
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loadingView.setVisibility(View.GONE);
				String jsonString = arg0.result;
				dataBeans = new JsonFormat().getCompany(jsonString);
				// Status 0 shows the server's msg, and an empty list with any other status shows
				// the no-data toast; in both cases no adapter is set and the list stays blank.
				if(dataBeans.getStatus()==0) {
					Utility.showToast(mContext, dataBeans.getMsg());
				}
				else if(dataBeans.getDataList().size()==0) {
					Utility.showToast(mContext, getString(R.string.msg_no_data));
				}
				else {
					CompanyAdapter adapter = new CompanyAdapter(mContext, 0, dataBeans.getDataList());
					listView.setAdapter(adapter);
				}
			}
			
		});
	}
}
