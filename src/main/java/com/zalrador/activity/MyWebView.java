package com.zalrador.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalrador.utils.Logger;
import com.alrorio.R;

/**
 * 网页页面：extras "URL" 为要打开的地址，"TITLE" 为标题栏文字。页内链接在本页打开，返回键先后退网页历史。
 */
public class MyWebView extends Activity {

	private static final String TAG = "MyWebView";
	private TextView tvTitle;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywebview);
		tvTitle = (TextView) findViewById(R.id.tv_webview_title);
		webView = (WebView) findViewById(R.id.webview);

		String url = getIntent().getStringExtra("URL");
		String title = getIntent().getStringExtra("TITLE");
		tvTitle.setText(title == null ? "" : title);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// false keeps links inside this WebView.
				return false;
			}
		});
		Logger.e(TAG, "url:" + url);
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
