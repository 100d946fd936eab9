/*
 * The WebView is set up once in onCreate and is used by the back key handling. It is destroyed
 * together with the activity.
 */
package com.zalrador.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alrorio.R;

/**
 * 网页页面：extras "URL" 为要打开的地址，"TITLE" 为标题栏文字。页内链接在本页打开，返回键先后退网页历史。
 */
public class MyWebView extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywebview);
		((TextView) findViewById(R.id.tv_webview_title)).setText(getIntent().getStringExtra("TITLE"));
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页内链接在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}

	public void back(View v) {
		// The title bar's back button closes the screen at once, without stepping back through the
		// page history as the back key does.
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
		// destroy runs before super.onDestroy, so the WebView is released while the activity is
		// being torn down; it must not be used after this call.
		webView.destroy();
		super.onDestroy();
	}
}
