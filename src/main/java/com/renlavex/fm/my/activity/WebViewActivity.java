/*
 * Shows the page named in the "url" extra and keeps every followed link inside the WebView. Each
 * finished page's title goes into the top bar, and the back key steps through the page history
 * before it closes the screen.
 */
package com.renlavex.fm.my.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.main.activity.BaseActivity;

/**
 * 网页浏览（微博、常见问题），地址由 "url" 传入
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;
	private TextView tvTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		tvTop = (TextView) findViewById(R.id.top);
		webView = (WebView) findViewById(R.id.webview);

		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开，不跳到外部浏览器
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this view, which
				// builds the history that onKeyDown walks back through.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A missing or empty title leaves the previous text in the top bar.
				if (view.getTitle() != null && view.getTitle().length() > 0) {
					tvTop.setText(view.getTitle());
				}
			}
		});

		String url = getIntent().getStringExtra("url");
		// With no usable "url" extra, the view stays blank.
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回退网页历史
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
