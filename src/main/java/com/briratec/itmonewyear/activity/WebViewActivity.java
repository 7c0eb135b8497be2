/*
 * Shows a web page from the detail_url extra in a WebView, with a title bar, a progress bar, a
 * retry panel and a like button. initView finds the views, and initData reads the extras, loads
 * the page and installs the chrome and view clients. When a page finishes loading,
 * NewWebViewClient takes a post id from its URL and asks CommandHelper for its like data. The like
 * button sends the same id, and onBoardCast writes the returned count into the title bar.
 * NewWebChromeClient swaps the page for a landscape fullscreen video container and back again, and
 * onBackPressed relies on the landscape orientation to detect that state.
 */
package com.briratec.itmonewyear.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.BaseActivity;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.interfaces.IResponse;
import com.briratec.itmonewyear.util.CommandHelper;
import com.briratec.itmonewyear.util.ToastUtil;
import com.briratec.itmonewyear.view.MyPopupwindow;
import com.briratec.itmonewyear.view.TitleBar;

/**
 * 攻略详情
 */
public class WebViewActivity extends BaseActivity implements IResponse,
		OnClickListener {

	/**
	 * Intent extra keys read in initData. FLAG carries the boolean that hides the like button.
	 */
	public static String DETAIL_URL = "detail_url";
	public static String TITLE = "title";
	public static String FLAG = "falg";
	private WebView mWebView;
	private ImageView mImageViewBack, mImageViewShare;
	private TitleBar mTitleBar;
	private ProgressBar progress;
	private RelativeLayout mRelativeLayoutError;
	private TextView mTextViewRefresh, mTextViewTitle, mLikeNum;
	private LinearLayout layout_right;
	private FrameLayout video, fl_layout;

	/**
	 * Set in onShowCustomView and used in onHideCustomView to hand the video view back to the
	 * WebView.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	private NewWebChromeClient chromeClient;

	private String detailsUrl;
	private String titles;
	/**
	 * When true, the like button is hidden and no like lookup runs after a page loads.
	 */
	private boolean hideLike;

	/**
	 * share_msg follows the page title, and share_url follows the last link opened inside the
	 * WebView.
	 */
	private String share_msg = "", share_url = "";
	private AQuery aq;
	private MyPopupwindow pop;
	/**
	 * Text after the first "id=" in the finished page's URL. A URL ending in ?id=42 gives 42, and
	 * ?id=42&page=2 gives 42&page=2, because the substring runs to the end of the URL.
	 */
	private String post_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_details);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.view_strategy_details_title);

		mImageViewBack = (ImageView) mTitleBar
				.findViewById(R.id.iv_title_bar_left);
		mImageViewShare = (ImageView) mTitleBar
				.findViewById(R.id.iv_title_bar_right);
		layout_right = (LinearLayout) mTitleBar
		.findViewById(R.id.ll_title_bar_right);
		mTextViewTitle = (TextView) mTitleBar
				.findViewById(R.id.tv_title_bar_center);
		mLikeNum = (TextView) mTitleBar.findViewById(R.id.tv_like_num);
		mRelativeLayoutError = (RelativeLayout) findViewById(R.id.rl_error);
		mTextViewRefresh = (TextView) findViewById(R.id.tv_error_refresh);

		progress = (ProgressBar) findViewById(R.id.progress);

		mWebView = (WebView) findViewById(R.id.wv_strategy_details);
		video = (FrameLayout) findViewById(R.id.video);
		fl_layout = (FrameLayout) findViewById(R.id.fl_layout);

		mImageViewBack.setOnClickListener(this);
		mImageViewShare.setOnClickListener(this);
		mTextViewRefresh.setOnClickListener(this);
		layout_right.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData() {
		aq = new AQuery(this);

		detailsUrl = getIntent().getStringExtra(DETAIL_URL);
		titles = getIntent().getStringExtra(TITLE);
		hideLike = getIntent().getBooleanExtra(FLAG, false);
		if (hideLike) {
			layout_right.setVisibility(View.GONE);
		}
		mWebView.loadUrl(detailsUrl);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// chromeClient is kept in a field so that onBackPressed can call onHideCustomView.
		mWebView.setWebChromeClient(chromeClient = new NewWebChromeClient());
		mWebView.setWebViewClient(new NewWebViewClient());
		// Downloads are not handled here. The URL is passed in an ACTION_VIEW intent for another
		// app to open.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

	}

	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the fullscreen bit from the window flags, then also clears
		// FLAG_LAYOUT_NO_LIMITS.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	public void onBoardCast(int what, Object... params) {
		if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {

			// params[1] is the like count text, params[4] a message and params[3] an Integer. The
			// message is toasted only when params[3] is 1 and the message is non-empty.
			if (params[0].equals(CommandHelper.LIKE_COMMIT_URL)) {
				String num = (String) params[1];
				String msg = (String) params[4];
				// The count is shown for every like response, whatever params[3] holds.
				mLikeNum.setText(num);
				if ((Integer) params[3] == 1) {
					if (msg.length() > 0)
						ToastUtil.showShort(this, msg);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_error_refresh:
			// Retry hides the error panel and reloads the current page.
			mRelativeLayoutError.setVisibility(View.GONE);
			mWebView.reload();
			break;
		case R.id.iv_title_bar_left:
			// The title-bar back button walks the web history, but unlike onBackPressed it does
			// not check for fullscreen video.
			if (mWebView.canGoBack())
				mWebView.goBack();
			else
				finish();
			break;

		case R.id.ll_title_bar_right:
			// Sends the post_id captured in onPageFinished with 1, while the lookup after page
			// load passes 0.
			CommandHelper.getLike(aq, this, post_id, 1);
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves the landscape fullscreen video, then walks the web history, and only
		// then closes.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			chromeClient.onHideCustomView();
		} else if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度统计
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private class NewWebChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Kept so that onHideCustomView can tell the WebView the custom view was dismissed.
			customViewCallback = callback;
			fl_layout.setVisibility(View.GONE);
			video.setVisibility(View.VISIBLE);
			mTitleBar.setVisibility(View.GONE);
			video.addView(view);
			// Landscape is the marker that onBackPressed checks to route Back to onHideCustomView.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setFullScreen();

		}

		@Override
		public void onHideCustomView() {
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
			}
			// Undoes onShowCustomView step by step: portrait, windowed, page visible, video
			// container emptied and hidden, title bar shown.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			quitFullScreen();
			fl_layout.setVisibility(View.VISIBLE);
			video.removeAllViews();
			video.setVisibility(View.GONE);
			mTitleBar.setVisibility(View.VISIBLE);

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			share_msg = title;
			mTextViewTitle.setText(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden. Any other value shows it with that progress.
			if (newProgress == 100) {
				progress.setVisibility(View.GONE);
			} else {
				progress.setVisibility(View.VISIBLE);
				progress.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	private class NewWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads inside this WebView, and returning true stops the default handling.
			// The URL is recorded as share_url.
			view.loadUrl(url);
			share_url = url;
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Only ERROR_HOST_LOOKUP shows the retry view.
			if (errorCode == ERROR_HOST_LOOKUP) {
				mRelativeLayoutError.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!hideLike)
				if (url.indexOf("id=") != -1) {
					int start = url.indexOf("id=");
					post_id = url.substring(start + 3, url.length());
					CommandHelper.getLike(aq, WebViewActivity.this, post_id, 0);
				}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed along with the activity so that its page is released with the
		// screen.
		mWebView.destroy();
	}
}
