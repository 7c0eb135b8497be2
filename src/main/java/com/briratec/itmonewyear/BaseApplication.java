/*
 * Application entry point that sets up image loading, crash logging, preferences, file paths, the
 * download service and the installed-app list. It also registers itself on the ActivityManager
 * listener list. When a what-100 broadcast reports a finished download, it looks the path up in
 * the download store. It then either sends a fixed broadcast intent or installs the file and logs
 * the completion. The static instance is set in onCreate, and onTerminate takes it off the
 * listener list.
 */
package com.briratec.itmonewyear;

import android.content.Context;
import android.content.Intent;

import com.androidquery.AQuery;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.download.DownloadDao;
import com.briratec.itmonewyear.download.DownloadData;
import com.briratec.itmonewyear.download.DownloadService;
import com.briratec.itmonewyear.interfaces.IResponse;
import com.briratec.itmonewyear.util.CommandHelper;
import com.briratec.itmonewyear.util.CrashHandler;
import com.briratec.itmonewyear.util.FileUtil;
import com.briratec.itmonewyear.util.PreferencesUtil;
import com.briratec.itmonewyear.util.Utils;
import com.briratec.itmonewyear.util.app.AppManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class BaseApplication extends FrontiaApplication implements IResponse {

	private static BaseApplication baseApplication;
	private AQuery aq;

	public static BaseApplication getInstance() {
		return baseApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run, so no caller may use it before the
		// application is created.
		baseApplication = this;
		initImageLoader(this);
		aq = new AQuery(this);
		CrashHandler.getInstance().init(this);// Crash日志
		PreferencesUtil.setChannel(this, "BaiduMobAd_CHANNEL");
		PreferencesUtil.initLanguage();
		PreferencesUtil.setUUID(this);
		FileUtil.init(this);// 文件初始化
		// From here on the application receives every ActivityManager.boardCast, including the
		// download-finish events handled in onBoardCast.
		ActivityManager.getInstance().add(this);
		startService(new Intent(this, DownloadService.class));
		AppManager.initInstalledAppList(this);
	}

	/**
	 * Four loader threads run at one step below normal priority with a weak memory cache and an
	 * unlimited disk cache in the app cache directory. The newest request is served first (LIFO),
	 * with a 5000 ms connect timeout and a 30000 ms read timeout.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = FileUtil.getCachePath(context);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(4)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onTerminate() {
		//终止的时候移除
		ActivityManager.getInstance().remove(this);
		super.onTerminate();
	}

	@Override
	public void onBoardCast(int what, Object... params) {
		// Only what 100 whose first parameter is action_download_finish is handled; params[1] is
		// the download path, used as the lookup key in DownloadDao.
		if (what == 100) {
			if (params.length > 0
					&& params[0].equals("action_download_finish")) {
				if (params[1] != null) {
					final String downloadPath = (String) params[1];
					DownloadDao dao = DownloadService.getDownloadDao();
					final DownloadData data = dao.getDownloadData(downloadPath);
					// Type 3 downloads are not installed and only trigger the broadcast intent.
					// All other stored types are installed; type 1 additionally reports
					// Constant.complete to the server and records a download_id event such as
					// "42:Name".
					if (data != null && data.getDownloadType() == 3) {
						Intent intent = new Intent();
						intent.setAction("com.bn.pp2.dynamicreceiver");
						sendBroadcast(intent);
					} else if (data != null) {
						String fileName = dao.getFileName(downloadPath);
						// The path is the stored directory plus "/" plus the stored file name.
						// Install runs only if that file exists, but the type-1 log is sent either
						// way.
						File file = new File(dao.getFileDir(downloadPath) + "/"
								+ fileName);
						if (file.exists()) {
							Utils.installApk(getApplicationContext(), file);
						}
						if (data.getDownloadType() == 1) {
							AQuery aq = new AQuery(this);
							CommandHelper.sendDownloadLog(aq,
									PreferencesUtil.getUUID(),
									PreferencesUtil.getChannel(),
									data.getDownloadId(),
									data.getDownloadPath(),
									data.getDownloadVersionName(),
									PreferencesUtil.getVersion(this),
									Constant.complete);
							StatService.onEvent(
									this,
									"download_id",
									data.getDownloadId() + ":"
											+ data.getDownloadName(), 1);
						}
					}
				}
			}
		}
	}

	@Override
	public void doInitFindView() {
	}

	@Override
	public void doInitData() {
	}
}
