/*
 * Lets the user edit a delivery address, contact name, phone and send time, and posts the changes
 * to the server. On start the screen shows a loading dialog and calls downloadData, which fetches
 * the list of send-time choices. When that list returns status 1, downloadData calls getAddress,
 * which loads the stored address into the fields and builds the spinner from the list. The update
 * button checks the three text fields, then updateAddr posts them with the selected send time. The
 * screen closes with RESULT_OK only when the server answers status 1.
 */
package com.dorralin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorralin.R;
import com.dorralin.bean.UserBean;
import com.dorralin.data.SharedPrefs;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAddrActivity extends BaseActivity{

	private EditText et_name;
	private EditText et_address;
	private EditText et_phone;
	private Spinner spinner;
	/**
	 * Holds the send-time choices from downloadData and stays null until that request returns
	 * status 1; getAddress reads it to fill the spinner.
	 */
	private String[] sendtime;
	/**
	 * Assigned in getAddress from the stored user info, then its address, phone, name and send
	 * time are replaced by the server's values.
	 */
	UserBean userBean = null;
	/**
	 * The dialog shown in onCreate stays up across both requests in the load chain, and whichever
	 * callback ends the chain dismisses it; updateAddr replaces it with a new dialog.
	 */
	private ProgressDialog pd = null;
	private Context mContext = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_address);
        
		et_name = (EditText) findViewById(R.id.et_name);
		et_address = (EditText) findViewById(R.id.et_address);
		et_phone = (EditText) findViewById(R.id.et_phone);
		spinner = (Spinner) findViewById(R.id.spinner1);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
			}
		});
		this.findViewById(R.id.btn_update_address).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in the order address, name, phone, so only the first empty field
				// is reported; the send time is not checked.
				if(TextUtils.isEmpty(et_address.getText())){
					Utility.showToast(mContext, "联系地址不能为空");
				}else if(TextUtils.isEmpty(et_name.getText())){
					Utility.showToast(mContext, "联系人不能为空");
				}else if(TextUtils.isEmpty(et_phone.getText())){
					Utility.showToast(mContext, "联系方式不能为空");
				}else{
					updateAddr();
				}
			}
		});
		pd = new ProgressDialog(mContext);
		pd.setMessage(getString(R.string.loading));
		pd.show();
		downloadData();
	}
	/**
	 * 更新联系人
	 */
	private void updateAddr() {
		pd = new ProgressDialog(mContext);
		pd.setMessage(getString(R.string.loading));
		pd.show();
		String url = this.getString(R.string.url);
		RequestParams params = new RequestParams();
		// The "a" parameter selects the server action; auth goes in the query string while the
		// edited values go in the POST body.
		params.addQueryStringParameter("a", "updateAddress");
		// The auth is read from the stored user, since userBean is assigned only once getAddress
		// runs, after the send-time list loads with status 1.
		params.addQueryStringParameter("auth", new SharedPrefs().getUserInfo(mContext).getAuth());
		params.addBodyParameter("address", et_address.getText().toString());
		params.addBodyParameter("name", et_name.getText().toString());
		params.addBodyParameter("phone", et_phone.getText().toString());
		// The send time is sent as the spinner's displayed text, taken from the server's list. With
		// no list loaded the spinner has no item and none is sent.
		if (spinner.getSelectedItem() != null)
			params.addBodyParameter("sendtime", spinner.getSelectedItem().toString());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Utility.showToast(mContext, arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						String result = arg0.result;
						JSONObject job = null;
						try {
							job = new JSONObject(result);
							// The server's msg is shown whether or not the update worked; only
							// status 1 closes the screen.
							Utility.showToast(mContext, job.getString("msg"));
							int status = job.getInt("status");
							if(status==1){
								// RESULT_OK tells the activity that started this one for a result
								// that the address was saved.
								setResult(RESULT_OK);
								finish();
								overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utility.showToast(mContext, getString(R.string.msg_exception));
						}
					}
				});
	}
	/**
	 * 获取联系人信息
	 */
	private void getAddress() {
		String url = this.getString(R.string.url);
		SharedPrefs sp = new SharedPrefs();
		userBean = sp.getUserInfo(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("a", "getAddress");
		params.addQueryStringParameter("auth", userBean.getAuth());
		// Clearing the shared xUtils HTTP cache before this GET keeps an earlier cached response
		// from being reused as the current address.
		HttpUtils.sHttpCache.clear();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						JSONObject job = null;
						try {
							job = new JSONObject(result);
							int status = job.getInt("status");
							if(status==1){
								JSONObject data = job.getJSONObject("data");
								userBean.setAddress(data.getString("address"));
								userBean.setPhone(data.getString("phone"));
								userBean.setName(data.getString("name"));
								userBean.setSendtime(data.getString("sendtime"));
								
								et_address.setText(userBean.getAddress());
								et_name.setText(userBean.getName());
								et_phone.setText(userBean.getPhone());
								// The spinner is built only here, so if the address request does
								// not return status 1 the spinner stays empty.
								if(sendtime!=null&&sendtime.length>0){
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.layout_spinner, sendtime);
									adapter.setDropDownViewResource(R.layout.spinner_item);
									spinner.setAdapter(adapter);
									// Matching is by exact string and the loop does not break, so
									// with duplicates the last match wins. With no match the
									// spinner keeps its first item. For example, a list of "9:00"
									// and "14:00" with a stored "14:00" selects index 1.
									for (int i = 0; i < sendtime.length; i++) {
										if(sendtime[i].equals(userBean.getSendtime())){
											spinner.setSelection(i,true);
										}
									}
								}
							}
							// This runs for any status, so a status other than 1 leaves the fields
							// blank and shows no message.
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Utility.showToast(mContext,
									getString(R.string.msg_exception));
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Utility.showToast(mContext,
								getString(R.string.msg_exception));
					}

				});
	}
	/**
	 * 获取送货时间列表
	 */
	private void downloadData() {
		String url = this.getString(R.string.url);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("a", "sendTime");
		HttpUtils http = new HttpUtils();
		HttpUtils.sHttpCache.clear();
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Utility.showToast(mContext, getString(R.string.msg_exception));
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						JSONObject job = null;
						try {
							job = new JSONObject(result);
							int status = job.getInt("status");
							if (status == 1) {
								JSONArray ja = job.getJSONArray("data");
								// The array is sized to the JSON array, so an empty data array
								// gives length 0, and getAddress then skips building the spinner.
								sendtime = new String[ja.length()];
								for (int i = 0; i < ja.length(); i++) {
									sendtime[i] = ja.getString(i);
								}
								// getAddress starts only after sendtime is filled, because it
								// builds the spinner from it; the dialog is left showing for
								// getAddress to dismiss.
								getAddress();
							} else {
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								Utility.showToast(mContext, job.getString("msg"));
							}
						} catch (JSONException e) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Utility.showToast(mContext,
									getString(R.string.msg_exception));
							e.printStackTrace();
						}
					}
				});
	}
}
