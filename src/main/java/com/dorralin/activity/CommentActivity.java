/*
 * Collects a star rating and comment text and POSTs them as the "star" and "content" body fields
 * to the "url" extra. The rating listener stores the rating as a string. Submitting is blocked
 * until a rating exists and the text has at least 5 characters. On status 1 it sets result 101 and
 * finishes, returning to BookInfoActivity, which reloads its comments.
 */
package com.dorralin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dorralin.R;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
	private Context context = this;
	private Button btn_comment;
	private EditText etContent;
	/**
	 * star stays null until the rating changes; String.valueOf turns a 3.5 rating into "3.5", and
	 * a rating moved back to 0 gives "0.0", which still passes the empty check.
	 */
	private String url,star;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		etContent = (EditText) findViewById(R.id.etContent);
		findViewById(R.id.btn_back).setOnClickListener(myClickListener);
		btn_comment.setOnClickListener(myClickListener);
		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				star = String.valueOf(rating);
			}
		});

		url = getIntent().getStringExtra("url");
		// Without a URL there is nowhere to post, so the screen closes at once.
		if (TextUtils.isEmpty(url)) {
			Utility.showToast(context, "参数错误");
			finish();
		}
	}

	// 按钮监听
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.anim_push_right,R.anim.anim_push_left);
				break;
			case R.id.btn_comment:
				if (TextUtils.isEmpty(star)) {
					Utility.showToast(context, "您还没有给予星级评分");
				}else {
					// The length check alone also rejects empty text, and it counts every char,
					// including spaces: a 4-character comment is rejected, a 5-character one is
					// sent.
					if (TextUtils.isEmpty(etContent.getText().toString())||etContent.getText().toString().length()<5) {
						Utility.showToast(context, "评论不能为空且不能少于5个字");
					}else {
						// A new dialog is created for each submit; both callbacks in postData
						// dismiss it if it is still showing.
						pd = new ProgressDialog(context);
						pd.setMessage(getString(R.string.posting));
						pd.show();
						postData(url);
					}
				}
				break;
			}
		}
	};

	private void postData(String url){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("star", star);
		params.addBodyParameter("content", etContent.getText().toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, url,params , new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utility.showToast(context, "请求失败");
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				String jsonString = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					Utility.showToast(context, jsonObject.getString("msg"));
					// Any other status keeps the screen open with the server message shown, so the
					// user can edit and retry. A response that is not valid JSON shows the generic
					// error message.
					if (jsonObject.getInt("status") == 1) {
						setResult(101);
						finish();
						overridePendingTransition(R.anim.anim_push_right,R.anim.anim_push_left);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utility.showToast(context, getString(R.string.msg_exception));
				}
			}
		});
	}
}
