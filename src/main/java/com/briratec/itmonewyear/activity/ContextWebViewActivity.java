/*
 * Shows a post detail. The image URL in extra "img" is loaded through PhotoUtil, and the page at
 * extra "url" is loaded into a WebView. initView binds both views before initData uses them.
 */
package com.briratec.itmonewyear.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.briratec.itmonewyear.BaseActivity;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.util.PhotoUtil;

/**
 * 帖子详情：extra "img" 的图片和 extra "url" 的网页
 */
public class ContextWebViewActivity extends BaseActivity {

	private ImageView iv_image;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contxt_webview);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		iv_image = (ImageView) findViewById(R.id.iv_firstItem_information);
		mWebView = (WebView) findViewById(R.id.wv_action_details);
	}

	@Override
	protected void initData() {
		PhotoUtil.displayImage(getIntent().getStringExtra("img"), iv_image);
		// 链接在本页内打开
		mWebView.setWebViewClient(new WebViewClient());
		// Loaded after the client is set, so links followed from this page also stay in this
		// WebView.
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView's resources once the activity is finished.
		mWebView.destroy();
	}
}
