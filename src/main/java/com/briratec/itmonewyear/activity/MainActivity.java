/*
 * Hosts the app's four main fragments in a FragmentTabHost, building each tab from parallel arrays
 * that share one index, and logs a StatService event whenever the tab changes. At start it runs an
 * update check, hides the advert banner after five seconds, and registers push notifications
 * unless PreferencesUtil reports a lock. Other screens ask for a tab by setting the static
 * currentTab; onResume applies it once and then resets it. The back key has to be pressed twice
 * within two seconds to leave, and leaving also tells DownloadService to pause every download.
 */
package com.briratec.itmonewyear.activity;

import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.BaseActivity;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.download.DownloadService;
import com.briratec.itmonewyear.fragment.GameListFragment;
import com.briratec.itmonewyear.fragment.NewOfYearFragment;
import com.briratec.itmonewyear.fragment.RecreationFragment;
import com.briratec.itmonewyear.fragment.SettingFragment;
import com.briratec.itmonewyear.interfaces.IResponse;
import com.briratec.itmonewyear.model.UpdateProperty;
import com.briratec.itmonewyear.util.PreferencesUtil;
import com.briratec.itmonewyear.util.ToastUtil;
import com.briratec.itmonewyear.util.UpdateHelper;
import com.briratec.itmonewyear.util.Utils;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, IResponse {

	private TextView title;

	private ImageView image_search;
	
	/**
	 * fragmentArray, mImageViewArray and mTextviewArray are read with the same index i in the tab
	 * loop, so they must keep the same length and order; entry 2 is the games tab that other
	 * screens request through currentTab.
	 */
	private Class<?> fragmentArray[] = { RecreationFragment.class, NewOfYearFragment.class, GameListFragment.class,
			SettingFragment.class };
	
	private int[] lineArray = { R.color.home_tab_01, R.color.home_tab_03, R.color.home_tab_04, R.color.home_tab_02 };
	
	private int mImageViewArray[] = { R.drawable.selector_home_tab_img1, R.drawable.selector_home_tab_img2,
			R.drawable.selector_home_tab_img3, R.drawable.selector_home_tab_img4 };

	private int mTextviewArray[] = { R.string.main_recommend, R.string.main_text2, R.string.main_text3, R.string.setting };
	
	private LayoutInflater layoutInflater;
	
	private FragmentTabHost mTabHost;
	
	private RelativeLayout mAdvert;
	
	private TextView mDownload;
	
	private ImageView mClose;
	
	private View mRootView;

	/** Tab to select on next resume, -1 for none */
	public static int currentTab = -1;
	public static boolean flags = false;
	public static boolean flag = false;
	
	private static final int WHAT_CLOSE_ADVERT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The layout is inflated with no parent into mRootView, and doInitFindView looks up the
		// banner and title views through that root.
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_main, null, false);
		setContentView(mRootView);
		doInitFindView();
		doInitData();
		initPush();
	}

	@Override
	public void doInitFindView() {
		image_search = (ImageView) mRootView.findViewById(R.id.image_search);
		mClose = (ImageView) mRootView.findViewById(R.id.iv_close);
		mDownload = (TextView) mRootView.findViewById(R.id.tv_download);
		mAdvert = (RelativeLayout) mRootView.findViewById(R.id.rl_advert);
		title = (TextView) mRootView.findViewById(R.id.tv_title);
		image_search.setVisibility(View.GONE);
		image_search.setOnClickListener(this);
		mDownload.setOnClickListener(this);
		mClose.setOnClickListener(this);
		
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to come before any addTab call, and it places each tab's fragment inside
		// realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		for (int i = 0; i < fragmentArray.length; i++) {
			// Each tab's id is its localized label string, which is why onTabChanged compares
			// tabId against those same strings.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(mTextviewArray[i])).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			mTabHost.getTabWidget().setDividerDrawable(R.color.white);
		}

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The tab ids map in order to the events "id_main", "id_new_year", "id_game" and
				// "id_setting"; an id that matches none of them logs nothing.
				if (getString(mTextviewArray[0]).equals(tabId)) {
					StatService.onEvent(MainActivity.this, "id_main", getString(mTextviewArray[0]), 1);
				} else if (getString(mTextviewArray[1]).equals(tabId)) {
					StatService.onEvent(MainActivity.this, "id_new_year", getString(mTextviewArray[1]), 1);
				} else if (getString(mTextviewArray[2]).equals(tabId)) {
					StatService.onEvent(MainActivity.this, "id_game", getString(mTextviewArray[2]), 1);
				} else if (getString(mTextviewArray[3]).equals(tabId)) {
					StatService.onEvent(MainActivity.this, "id_setting", getString(mTextviewArray[3]), 1);
				}
			}
		});
	}

	@Override
	public void doInitData() {
		UpdateHelper updateHelper = new UpdateHelper(this, new UpdateProperty(this));
		updateHelper.startUpdate();
		// The banner hides itself 5000 ms after start unless the close icon has already hidden it,
		// in which case hiding it again changes nothing.
		handler.sendEmptyMessageDelayed(WHAT_CLOSE_ADVERT, 5000);
	}
	
	/** 初始化推送信息 */
	private void initPush() {
		// Push registration, tags and the notification builder are all skipped while the lock flag
		// is set.
		if (!PreferencesUtil.getLock()) {
			int loginType = 0;
			PushManager.startWork(this, loginType, PreferencesUtil.getMetaValue(this, "api_key"));
			String channelTag = PreferencesUtil.getMetaValue(this, "BaiduMobAd_CHANNEL");
			// The channel value read through PreferencesUtil is turned into a tag list by
			// Utils.getTagsList and passed to PushManager.setTags.
			List<String> tags = Utils.getTagsList(channelTag);
			PushManager.setTags(this, tags);
			int builder_id = 1;
			// The layout and view ids are looked up by name at runtime with getIdentifier, which
			// returns 0 when a name is not found.
			CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
					this,
					getResources().getIdentifier("notification_push", "layout", getPackageName()),
					getResources().getIdentifier("iv_notification_icon", "id", getPackageName()),
					getResources().getIdentifier("tv_notification_title", "id", getPackageName()),
					getResources().getIdentifier("tv_notification_content", "id", getPackageName()));
			cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
			cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
			cBuilder.setLayoutDrawable(getResources().getIdentifier("ic_djlw_logo_push", "drawable", getPackageName()));
			// The builder is registered under builder_id 1.
			PushManager.setNotificationBuilder(this, builder_id, cBuilder);
		}
	}

	private long mExitTime = 0;

	@Override
	public void onBackPressed() {
		// mExitTime starts at 0, so the first press always shows the toast. Example: a press at
		// 10000 ms stores 10000; a second press at 11500 ms is 1500 apart, which is not over 2000,
		// so the app exits; a second press at 12500 ms instead shows the toast again and restarts
		// the window.
		if (System.currentTimeMillis() - mExitTime > 2000) {
			ToastUtil.newToast(this, getString(R.string.app_exit),false);
			mExitTime = System.currentTimeMillis();
		} else {
			// The pause-all request goes to DownloadService through startService before the
			// activity finishes.
			Intent pauseAll = new Intent(this, DownloadService.class);
			pauseAll.putExtra(DownloadService.DOWNLOAD_OPERATION, DownloadService.OPERATION_PAUSE_ALL);
			startService(pauseAll);
			finish();
		}
	}

	/**
	 * Builds one tab indicator from the icon selector and label at the given index of the parallel
	 * arrays.
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.item_home_tab, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_download:
			Uri uri = Uri.parse("http://www.download-portal.example/helper");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// Names the stock browser activity explicitly; where it is missing, the system chooses a
			// handler.
			it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			try {
				startActivity(it);
			} catch (ActivityNotFoundException e) {
				startActivity(it.setComponent(null));
			}
			StatService.onEvent(this, "strategy_id", "下载momo助手", 1);
			break;
		case R.id.iv_close:
			mAdvert.setVisibility(View.GONE);
			break;
		case R.id.image_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		}
	}
	
	/**
	 * default current tab
	 */
	public void defaultCurrentTab() {
		// The request is used only once: after the tab is selected, currentTab goes back to -1, so
		// later resumes keep the user's own choice.
		if (currentTab != -1) {
			mTabHost.setCurrentTab(currentTab);
			currentTab = -1;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		defaultCurrentTab();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting here stops a pending request from being applied to a later instance of this
		// activity.
		currentTab = -1;
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so the delayed
	 * banner close runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_CLOSE_ADVERT:
				mAdvert.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

}
