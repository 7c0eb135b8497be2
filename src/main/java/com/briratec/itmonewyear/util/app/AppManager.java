/*
 * Keeps a map from package name to version name for every installed app and refreshes it whenever
 * a package is added or removed. initInstalledAppList builds the map and registers one receiver on
 * the application context; the receiver rebuilds the map and then notifies the app through
 * ActivityManager. Both static methods are synchronized on the class, so a read never overlaps a
 * rebuild.
 */
package com.briratec.itmonewyear.util.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.briratec.itmonewyear.ActivityManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已安装应用列表（包名 -> 版本名）。应用安装或卸载时刷新，卸载时广播1000 "package_removed"。
 */
public class AppManager {

	private static Map<String, String> installedApps = new HashMap<String, String>();
	private static BroadcastReceiver packageReceiver;

	/**
	 * 读取已安装应用，并注册安装/卸载的监听（只注册一次）
	 */
	public static synchronized void initInstalledAppList(Context context) {
		final Context appContext = context.getApplicationContext();
		Map<String, String> apps = new HashMap<String, String>();
		List<PackageInfo> list = appContext.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : list) {
			apps.put(info.packageName, info.versionName);
		}
		// Replaced wholesale, so a removed package disappears from the map.
		installedApps = apps;

		// Registered only on the first call; later calls just refresh the map.
		if (packageReceiver == null) {
			packageReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					initInstalledAppList(appContext);
					// The data URI has the form package:name, so the scheme-specific part is the
					// package name, e.g. "com.example.app".
					String pkg = intent.getData() == null ? null : intent
							.getData().getSchemeSpecificPart();
					if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
						ActivityManager.getInstance().boardCast(1000,
								"package_removed", pkg);
					} else {
						// 安装后刷新下载按钮（显示打开）
						ActivityManager.getInstance().boardCast(100,
								"action_update_all_data");
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			appContext.registerReceiver(packageReceiver, filter);
		}
	}

	/**
	 * 已安装应用的版本名，未安装返回null
	 */
	public static synchronized String getVersionName(String packageName) {
		if (packageName == null || !installedApps.containsKey(packageName)) {
			return null;
		}
		String versionName = installedApps.get(packageName);
		// Returns "" rather than null for an installed app without a version name, so null always
		// means not installed.
		return versionName == null ? "" : versionName;
	}
}
