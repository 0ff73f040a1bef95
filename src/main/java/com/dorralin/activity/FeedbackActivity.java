/*
 * Lets a signed-in user send feedback text to the server, and closes the screen once the server
 * accepts it. The back and submit buttons share one click listener that switches on the view id.
 * Submitting trims the text and rejects empty input with a toast. Otherwise it shows a progress
 * dialog and calls postData, which posts the content with the stored user's auth value; both
 * callbacks dismiss the dialog before reporting the result. Only a reply with status 1 closes the
 * screen, so any other status or an unparsable reply leaves the text in place for another try.
 */
package com.dorralin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈:提交反馈内容,成功后关闭
 */
public class FeedbackActivity extends BaseActivity {
	private Context context = this;
	private EditText et_content;
	private Button btn_feedback;
	/**
	 * Created anew on every submit; the callbacks check it for null and for showing before
	 * dismissing it.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_feedback = (Button) findViewById(R.id.btn_feedback);
		findViewById(R.id.btn_back).setOnClickListener(myClickListener);
		btn_feedback.setOnClickListener(myClickListener);
	}

	// 按钮监听
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
				break;
			case R.id.btn_feedback:
				String content = et_content.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Utility.showToast(context, "请输入反馈内容");
				} else {
					pd = new ProgressDialog(context);
					pd.setMessage(getString(R.string.posting));
					pd.show();
					postData(content);
				}
				break;
			}
		}
	};

	private void postData(String content) {
		UserBean userBean = new SharedPrefs().getUserInfo(context);
		// The auth value goes in the query string, while the content travels in the POST body.
		String url = getString(R.string.url) + "?a=feedback&auth=" + userBean.getAuth();
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", content);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Utility.showToast(context, "提交失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// The server's msg is shown whatever the status, so a rejected submission
					// still gets an explanation.
					Utility.showToast(context, jsonObject.getString("msg"));
					if (jsonObject.getInt("status") == 1) {
						finish();
						overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utility.showToast(context, getString(R.string.msg_exception));
				}
			}
		});
	}
}
