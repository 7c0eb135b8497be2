/*
 * Shows one game's detail page. It reads a game id from the launching intent and asks
 * CommandHelper to load the details. When the reply arrives in onBoardCast, it fills the header,
 * the requirement rows and a two-page detail/comment pager. Download state lives in a
 * GameViewHolder that pairs the download progress bar with a text view. DownloadGameManage
 * refreshes that holder when the header is built and again on each action_update_all_data
 * broadcast. doInitFindView must run before doInitData, because handling the reply uses the found
 * views; the refresh button repeats both steps in that order.
 */
package com.briratec.itmonewyear.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.BaseActivity;
import com.briratec.itmonewyear.Constant;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.adapter.GameDetailAdapter;
import com.briratec.itmonewyear.download.DownloadData;
import com.briratec.itmonewyear.download.DownloadGameManage;
import com.briratec.itmonewyear.download.DownloadHelper;
import com.briratec.itmonewyear.interfaces.IResponse;
import com.briratec.itmonewyear.model.GameDetailModel;
import com.briratec.itmonewyear.model.GameViewHolder;
import com.briratec.itmonewyear.util.CommandHelper;
import com.briratec.itmonewyear.util.DialogHelper;
import com.briratec.itmonewyear.util.NetWorkUtil;
import com.briratec.itmonewyear.util.PhotoUtil;
import com.briratec.itmonewyear.util.ToastUtil;
import com.briratec.itmonewyear.view.MScrollView;
import com.briratec.itmonewyear.view.MyProgressBar;
import com.briratec.itmonewyear.view.PagerSlidingTabStrip;

public class GameDetailActivity extends BaseActivity implements IResponse,
		View.OnClickListener {
	private ViewPager mViewPager;
	private String[] titles;
	private GameDetailAdapter adapter;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private DisplayMetrics mDisplayMetrics;
	private AQuery aq;
	private GameDetailModel gameModel;
	private LinearLayout mLinearLayoutBack;
	private LinearLayout mLinearLayoutHeader;
	private LinearLayout mLinearLayoutData;
	private LinearLayout mLinearLayoutGoogle;
	private RelativeLayout ll_game_detail;
	private LinearLayout ll_game_detail_no_google;
	private ImageView iv_game_detail_no_google;
	private TextView tv_game_detail_no_google;
	private TextView tv_game_detail_need_google_sting;
	private TextView mTextViewVpnStr;
	private View details_line;
	private MyProgressBar mProgressBarDownload;
	private MyProgressBar mProgressBarComment;
	private TextView mTextViewVpn;
	private TextView mTextViewGoogle;
	private ImageView mImageViewVpn;
	private ImageView mImageViewGoogle;
	private TextView mTextViewDownloadVpn;
	private ImageView mImageViewAvatar;
	private TextView mTextViewName;
	private RatingBar mRatingBarScore;
	private TextView mTextViewVersion;
	private TextView mTextViewSize;
	private TextView mTextViewUtime;
	private MScrollView mScrollView;
	private LinearLayout mLinearLayoutLoading;
	private RelativeLayout mRelativeLayoutError;
	private TextView mTextViewRefresh;
	private GameViewHolder mViewHolder;
	private TextView mTextViewDownload;
	private RelativeLayout mRelativeLayoutGameDetail;
	private ImageView mImageViewCountry;
	/**
	 * Area codes matched against the model's area in initHeader.
	 */
	public final String JP = "jp";
	public final String KA = "ka";
	public final String US = "us";
	public final String GT = "gt";
	private String gameId;
	private DownloadData downloadData;
	private DownloadGameManage downloadManage;
	/**
	 * Decides the bottom control on the second tab: while false the download bar stays, and when
	 * true the comment button replaces it.
	 */
	private boolean isOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_detail);
		doInitFindView();
		doInitData();
	}

	@Override
	public void doInitFindView() {
		mRelativeLayoutGameDetail = (RelativeLayout) findViewById(R.id.rl_game_detail);
		mLinearLayoutLoading = (LinearLayout) findViewById(R.id.ll_loading);
		mRelativeLayoutError = (RelativeLayout) findViewById(R.id.rl_error);
		mTextViewRefresh = (TextView) findViewById(R.id.tv_error_refresh);
		mLinearLayoutHeader = (LinearLayout) findViewById(R.id.ll_game_detail_header);
		mLinearLayoutData = (LinearLayout) findViewById(R.id.ll_game_detail_data);
		mLinearLayoutGoogle = (LinearLayout) findViewById(R.id.ll_game_detail_google);
		ll_game_detail = (RelativeLayout) findViewById(R.id.ll_game_detail_layout);
		ll_game_detail_no_google = (LinearLayout) findViewById(R.id.ll_game_detail_no_google);
		iv_game_detail_no_google = (ImageView) findViewById(R.id.iv_game_detail_no_google);
		tv_game_detail_no_google = (TextView) findViewById(R.id.tv_game_detail_no_google);
		tv_game_detail_need_google_sting = (TextView) findViewById(R.id.tv_game_detail_need_google_sting);
		mTextViewVpnStr = (TextView) findViewById(R.id.tv_game_detail_vpn_str);
		details_line = findViewById(R.id.details_line);
		mTextViewVpn = (TextView) findViewById(R.id.tv_game_detail_vpn);
		mTextViewGoogle = (TextView) findViewById(R.id.tv_game_detail_google);
		mImageViewVpn = (ImageView) findViewById(R.id.iv_game_detail_vpn);
		mImageViewGoogle = (ImageView) findViewById(R.id.iv_game_detail_google);
		mTextViewDownloadVpn = (TextView) findViewById(R.id.tv_game_detail_download);
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pstabs_game_detail);
		// Hidden at start; the pager binding, tab styling and page listener are attached only
		// after the details load.
		mPagerSlidingTabStrip.setVisibility(View.GONE);
		mViewPager = (ViewPager) findViewById(R.id.vp_game_detial);
		// 返回按钮
		mLinearLayoutBack = (LinearLayout) findViewById(R.id.ll_back);
		mScrollView = (MScrollView) findViewById(R.id.sv_game_detail);
		// header
		mImageViewAvatar = (ImageView) findViewById(R.id.iv_game_detail_avatar);
		mTextViewName = (TextView) findViewById(R.id.tv_game_detail_name);
		mRatingBarScore = (RatingBar) findViewById(R.id.rb_game_detail_score);
		mImageViewCountry = (ImageView) findViewById(R.id.iv_game_detail_country);
		mTextViewVersion = (TextView) findViewById(R.id.tv_game_detail_count);
		mTextViewSize = (TextView) findViewById(R.id.tv_game_detail_size);
		mTextViewUtime = (TextView) findViewById(R.id.tv_game_detail_utime);
		// 下载和评论
		mProgressBarDownload = (MyProgressBar) findViewById(R.id.pb_game_detail_download);
		mProgressBarComment = (MyProgressBar) findViewById(R.id.pb_game_detail_comment);
		mProgressBarComment.setText("评论");
		// 下载
		mTextViewDownload = (TextView) findViewById(R.id.tv_game_detail_temp);
		// Bundles the download bar and its text view so DownloadGameManage can update both from
		// the DownloadData built in initHeader.
		mViewHolder = new GameViewHolder();
		mViewHolder.pb_game_download = mProgressBarDownload;
		mViewHolder.tv_game_download = mTextViewDownload;
		// 监听
		mLinearLayoutBack.setOnClickListener(this);
		mProgressBarComment.setOnClickListener(this);
		mTextViewRefresh.setOnClickListener(this);
		mTextViewDownloadVpn.setOnClickListener(this);
	}

	@Override
	public void doInitData() {
		// AQuery's progress view is the loading layout, so that layout is shown while requests
		// made through this aq are running.
		aq = new AQuery(this).progress(mLinearLayoutLoading);
		gameId = getIntent().getStringExtra(Constant.GAME_ID);
		// With no game id no request is made; the error view is shown instead, and its refresh
		// button retries the whole setup.
		if (!TextUtils.isEmpty(gameId)) {
			CommandHelper.getGameDetails(aq, this, gameId);
		} else {
			mRelativeLayoutError.setVisibility(View.VISIBLE);
			mRelativeLayoutGameDetail.setVisibility(View.GONE);
		}

		// The two titles give the pager two pages, details at index 0 and comments at index 1,
		// matching the cases in the page listener.
		titles = new String[] { "详情", "评论" };
		downloadManage = new DownloadGameManage(this);
	}

	/**
	 * Styles the tab strip and attaches the page listener; onBoardCast calls it after
	 * setViewPager, so each successful load restyles the strip again.
	 */
	private void setTabsValue() {
		mDisplayMetrics = getResources().getDisplayMetrics();
		// 设置Tab是自动填充满屏幕的
		mPagerSlidingTabStrip.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
						mDisplayMetrics));
		// 设置Tab Indicator的高度
		mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f,
						mDisplayMetrics));
		// 设置Tab标题文字的大小
		mPagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, mDisplayMetrics));
		mPagerSlidingTabStrip.setIndicatorColor(Color.parseColor("#E56536"));
		// 设置选中Tab文字的颜色
		mPagerSlidingTabStrip.setSelectedTextColor(Color.parseColor("#E56536"));
		mPagerSlidingTabStrip.setTextColorResource(R.color.main_title_backgroup_color_click);
		// 取消点击Tab时的背景色
		mPagerSlidingTabStrip.setTabBackground(0);
		mPagerSlidingTabStrip
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Page 0 always shows the download bar. Page 1 shows the comment button
						// only when isOpen is true; otherwise it keeps the download bar.
						switch (position) {
						case 0:
							mProgressBarDownload.setVisibility(View.VISIBLE);
							mProgressBarComment.setVisibility(View.GONE);
							break;
						case 1:
							if (isOpen) {
								mProgressBarDownload.setVisibility(View.GONE);
								mProgressBarComment.setVisibility(View.VISIBLE);
							} else {
								mProgressBarDownload.setVisibility(View.VISIBLE);
								mProgressBarComment.setVisibility(View.GONE);
							}
							break;

						default:
							break;
						}
					};

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}

				});
	}

	/**
	 * Builds the header from the loaded model. Download state comes first, then cover, name,
	 * rating, version, size and update time. Last come the VPN and Google requirement rows, the
	 * extra-data row and the area flag.
	 */
	private void initHeader(GameDetailModel gameModel) {
		downloadData = DownloadHelper.initDownloadData(gameModel);// 获取下载的情况数据
		downloadManage.getDownloadStatus(mViewHolder, downloadData);
		// The same pair of calls runs again in onBoardCast whenever download data changes.
		downloadManage.setProgressBar();
		PhotoUtil.displayImage(gameModel.getCover(), mImageViewAvatar);
		mTextViewName.setText(gameModel.getName());
		// An empty score hides the rating bar. Otherwise the score string is parsed as a float,
		// e.g. "4.5" gives four and a half stars, and text that is not a number makes parseFloat
		// throw.
		if (TextUtils.isEmpty(gameModel.getScore())) {
			mRatingBarScore.setVisibility(View.GONE);
		} else {
			mRatingBarScore.setRating(Float.parseFloat(gameModel.getScore()));
			mRatingBarScore.setVisibility(View.VISIBLE);
		}
		mTextViewVersion.setText(gameModel.getApk_version());
		mTextViewSize.setText(gameModel.getSize());
		mTextViewUtime.setText(gameModel.getUtime());
		// The flags are strings and only an exact "0" counts as not needed. Null or any other
		// value takes the needs-VPN branch, which also hides the Google row.
		if ("0".equals(gameModel.getIs_need_vpn())) {
			if ("0".equals(gameModel.getIs_need_google_play())) {
				mTextViewVpn.setText(R.string.game_details_no_vpn);
				mTextViewVpn.setTextColor(Color.parseColor("#6DB800"));
				mImageViewVpn.setImageResource(R.drawable.icon_hook);
				mTextViewDownloadVpn.setVisibility(View.GONE);
			} else {
				mTextViewVpn.setText(R.string.game_details_no_vpn);
				mTextViewVpn.setTextColor(Color.parseColor("#6DB800"));
				mImageViewVpn.setImageResource(R.drawable.icon_hook);
				mTextViewVpnStr.setVisibility(View.VISIBLE);
				mTextViewVpnStr.setText(R.string.game_details_no_vpn_str);
				mTextViewVpnStr.setTextColor(Color.parseColor("#AAAAAA"));
				mTextViewDownloadVpn.setVisibility(View.GONE);
			}
		} else {
			mTextViewVpn.setText(R.string.game_details_need_vpn);
			mTextViewVpn.setTextColor(Color.parseColor("#FF7F02"));
			mImageViewVpn.setImageResource(R.drawable.icon_hook_no);
			mImageViewVpn.setVisibility(View.VISIBLE);
			mTextViewVpnStr.setVisibility(View.VISIBLE);
			mTextViewVpnStr.setText(R.string.game_details_need_vpns);
			mTextViewVpnStr.setTextColor(Color.parseColor("#AAAAAA"));
			mTextViewDownloadVpn.setVisibility(View.GONE);
			mLinearLayoutGoogle.setVisibility(View.GONE);
		}
		// Second pass on the Google flag decides the separate no-google row. With flag "0" that
		// row appears if the VPN branch hid the Google row or the VPN explanation text is visible;
		// both cases write the same texts.
		if ("0".equals(gameModel.getIs_need_google_play())) {
			mTextViewGoogle.setText(R.string.game_details_no_google);
			mTextViewGoogle.setTextColor(Color.parseColor("#6DB800"));
			mImageViewGoogle.setImageResource(R.drawable.icon_hook);
			if (mLinearLayoutGoogle.getVisibility() == View.GONE) {
				ll_game_detail_no_google.setVisibility(View.VISIBLE);
				iv_game_detail_no_google.setImageResource(R.drawable.icon_hook);
				tv_game_detail_no_google
						.setText(R.string.game_details_no_google);
				tv_game_detail_no_google.setTextColor(Color
						.parseColor("#6DB800"));
				tv_game_detail_need_google_sting
						.setText(R.string.game_details_no_google_str);
				tv_game_detail_need_google_sting.setTextColor(Color
						.parseColor("#AAAAAA"));
			}
			if (mTextViewVpnStr.getVisibility() == View.VISIBLE) {
				ll_game_detail_no_google.setVisibility(View.VISIBLE);
				iv_game_detail_no_google.setImageResource(R.drawable.icon_hook);
				tv_game_detail_no_google
						.setText(R.string.game_details_no_google);
				tv_game_detail_no_google.setTextColor(Color
						.parseColor("#6DB800"));
				tv_game_detail_need_google_sting
						.setText(R.string.game_details_no_google_str);
				tv_game_detail_need_google_sting.setTextColor(Color
						.parseColor("#AAAAAA"));
			}
		} else {
			// Any other Google flag hides the Google row and shows the separate row with the
			// warning icon and the need-google text.
			mLinearLayoutGoogle.setVisibility(View.GONE);
			ll_game_detail_no_google.setVisibility(View.VISIBLE);
			iv_game_detail_no_google.setImageResource(R.drawable.icon_hook_no);
			tv_game_detail_no_google.setTextColor(Color.parseColor("#FF7F02"));
			tv_game_detail_no_google.setText(R.string.game_details_need_google);
			tv_game_detail_need_google_sting.setTextColor(Color
					.parseColor("#AAAAAA"));
		}
		// The divider line is shown whenever the no-google row ended up visible; this method never
		// hides it again.
		if (ll_game_detail_no_google.getVisibility() == View.VISIBLE) {
			details_line.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(gameModel.getExtraDataUrl())) {
			mLinearLayoutData.setVisibility(View.GONE);
		} else {
			mLinearLayoutData.setVisibility(View.VISIBLE);
		}
		// With no area the flag keeps its layout visibility. KA, JP and US get their own icons,
		// and any other code, GT included, falls back to the JP icon.
		if (!TextUtils.isEmpty(gameModel.getArea())) {
			mImageViewCountry.setVisibility(View.VISIBLE);
			if (gameModel.getArea().equals(KA)) {
				mImageViewCountry.setImageResource(R.drawable.icon_ka);
			} else if (gameModel.getArea().equals(JP)) {
				mImageViewCountry.setImageResource(R.drawable.icon_jp);
			} else if (gameModel.getArea().equals(US)) {
				mImageViewCountry.setImageResource(R.drawable.icon_us);
			} else {
				mImageViewCountry.setImageResource(R.drawable.icon_jp);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onBoardCast(int what, Object... params) {
		// Every load reply (what 1 to 3) first hides the error view; what 2 and what 3 show it
		// again. Download and package broadcasts (100, 1000) leave it as it is.
		if (what < 100)
			mRelativeLayoutError.setVisibility(View.GONE);
		// params[0] is the loaded model and params[1] the request URL; the reply is applied only
		// when that URL is CommandHelper.URL_GAME_DETAILS. A new GameDetailAdapter is built each
		// time, so a refresh replaces the pages rather than updating them.
		if (what == CommandHelper.RESULT_SUCCESS) {
			if (params.length > 0
					&& params[1].equals(CommandHelper.URL_GAME_DETAILS)) {
				gameModel = (GameDetailModel) params[0];
				mRelativeLayoutGameDetail.setVisibility(View.VISIBLE);
				initHeader(gameModel);
				adapter = new GameDetailAdapter(
						getSupportFragmentManager(), titles, gameModel);
				mViewPager.setAdapter(adapter);
				// The pager opens on page 0. setTabsValue runs after setViewPager, so its page
				// listener is attached to the strip already bound to this pager.
				mPagerSlidingTabStrip.setViewPager(mViewPager,0);
				setTabsValue();
				adapter.notifyDataSetChanged();
			}
		}
		// A general load error hides the detail layout and adds a toast, while a network error
		// only shows the error view over whatever is already shown.
		if (what == CommandHelper.WHAT_ERROR) {
			mRelativeLayoutGameDetail.setVisibility(View.GONE);
			mRelativeLayoutError.setVisibility(View.VISIBLE);
			DialogHelper.showToast(this, R.string.loading_error);
		}
		if (what == CommandHelper.WHAT_NETWORK_ERROR) {
			mRelativeLayoutError.setVisibility(View.VISIBLE);
		}
		// Download broadcasts redraw the holder only once downloadData exists, that is, after
		// initHeader has run for a loaded game.
		if (what == 100) {
			if (params.length > 0 && downloadData != null
					&& params[0].equals("action_update_all_data")) {
				downloadManage.getDownloadStatus(mViewHolder, downloadData);
				downloadManage.setProgressBar();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_error_refresh:
			// Refresh re-finds every view and re-runs the request only when a network is
			// available. This also re-registers the click listeners, creates a new view holder and
			// creates a new DownloadGameManage.
			if (NetWorkUtil.isNetworkAvailable(this)) {
				doInitFindView();
				doInitData();
			} else {
				ToastUtil.showShort(this, R.string.no_network_connections);
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with StatService.onPause below so the statistics service can time how long this
		// page was shown.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
