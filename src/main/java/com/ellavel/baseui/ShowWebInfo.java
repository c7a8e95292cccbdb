/*
 * Full-screen page without a title bar that shows the URL from the "url" extra with JavaScript
 * enabled. The plain WebViewClient keeps followed links inside this WebView.
 */
package com.ellavel.baseui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 用WebView显示传入的网址（extra "url"）
 */
public class ShowWebInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
