/*
 * Shows the page named by the intent's url extra under the intent's title, with JavaScript turned
 * on, and keeps every followed link inside the same WebView.
 */
package com.dorralin.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.dorralin.R;

/**
 * 网页界面:显示传入的标题,用WebView打开传入的url
 */
public class WebViewActivity extends BaseActivity {
	private Button btn_back;
	private TextView tv_title;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		webview = (WebView) findViewById(R.id.webview);

		tv_title.setText(getIntent().getStringExtra("title"));
		webview.getSettings().setJavaScriptEnabled(true);
		// 链接在本界面中打开,不跳转到浏览器
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		// Without a url extra the WebView stays empty and only the title is shown.
		if (url != null) {
			webview.loadUrl(url);
		}

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
			}
		});
	}
}
