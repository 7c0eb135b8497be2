/*
 * Reads and writes app settings in one private SharedPreferences file, reached through the
 * BaseApplication instance so most calls need no context. It stores channel, language, a generated
 * device id, three page counters and several flags, and also reads package info and manifest
 * meta-data. Writes use commit, which saves synchronously before returning.
 */
package com.briratec.itmonewyear.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.briratec.itmonewyear.BaseApplication;

import java.util.Locale;
import java.util.UUID;

/**
 * 偏好设置工具类
 */
public class PreferencesUtil {

	private static final String PREFERENCES_NAME = "itmo_preferences";

	private static final String KEY_CHANNEL = "channel";
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_UUID = "uuid";
	private static final String KEY_LOCK = "lock";
	private static final String KEY_WIFI_LOCK = "wifi_lock";
	private static final String KEY_LOADING_IMG = "loading_img";
	private static final String KEY_JOKE_PAGE = "joke_page";
	private static final String KEY_TEST_PAGE = "test_page";
	private static final String KEY_WISH_PAGE = "wish_page";

	private static SharedPreferences getPreferences() {
		return BaseApplication.getInstance().getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取清单中的渠道号并保存
	 */
	public static void setChannel(Context context, String metaKey) {
		String channel = getMetaValue(context, metaKey);
		if (channel != null) {
			// A missing meta-data value leaves any previously stored channel unchanged.
			getPreferences().edit().putString(KEY_CHANNEL, channel).commit();
		}
	}

	/**
	 * 渠道号，出错时返回空字符串
	 */
	public static String getChannel() {
		try {
			// Any exception while reading the preferences yields an empty string.
			return getPreferences().getString(KEY_CHANNEL, "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 按系统语言设置语言
	 */
	public static void initLanguage() {
		// Overwrites the stored value with the current system language on every call.
		getPreferences().edit()
				.putString(KEY_LANGUAGE, Locale.getDefault().getLanguage())
				.commit();
	}

	public static String getLanguage() {
		// Falls back to the system language when initLanguage has never run.
		return getPreferences().getString(KEY_LANGUAGE,
				Locale.getDefault().getLanguage());
	}

	/**
	 * 设备标识只生成一次
	 */
	public static void setUUID(Context context) {
		SharedPreferences sp = getPreferences();
		// Only writes when no id exists, so a stored id stays the same across launches.
		if (sp.getString(KEY_UUID, null) == null) {
			sp.edit().putString(KEY_UUID, UUID.randomUUID().toString()).commit();
		}
	}

	public static String getUUID() {
		SharedPreferences sp = getPreferences();
		String uuid = sp.getString(KEY_UUID, null);
		// Also generates lazily, so callers get a stable id even if setUUID was never called.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}

	/**
	 * 版本名，没有时为版本号
	 */
	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (info.versionName != null) {
				return info.versionName;
			}
			// Without a version name the numeric code is returned as text, e.g. versionCode 3
			// gives "3"; an unknown package gives "".
			return String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 是否关闭推送
	 */
	public static boolean getLock() {
		// Unset flags default to false here, but to true for the WiFi prompt and image loading
		// below.
		return getPreferences().getBoolean(KEY_LOCK, false);
	}

	/**
	 * 非WiFi下播放视频是否提示
	 */
	public static boolean getWifiLock() {
		return getPreferences().getBoolean(KEY_WIFI_LOCK, true);
	}

	/**
	 * 是否加载图片
	 */
	public static boolean isLoadingImg() {
		return getPreferences().getBoolean(KEY_LOADING_IMG, true);
	}

	/**
	 * 读取清单meta-data的值
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(metaKey);
				if (value != null) {
					// Manifest meta-data values may come back as Integer or Boolean, so toString
					// turns them into text, e.g. a numeric channel 1001 becomes "1001".
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int getJokePage() {
		// Each page counter starts at 1 when nothing has been stored.
		return getPreferences().getInt(KEY_JOKE_PAGE, 1);
	}

	public static void setJokePage(int page) {
		getPreferences().edit().putInt(KEY_JOKE_PAGE, page).commit();
	}

	public static int getTestPage() {
		return getPreferences().getInt(KEY_TEST_PAGE, 1);
	}

	public static void setTestPage(int page) {
		getPreferences().edit().putInt(KEY_TEST_PAGE, page).commit();
	}

	public static int getWishPage() {
		return getPreferences().getInt(KEY_WISH_PAGE, 1);
	}

	public static void setWishPage(int page) {
		getPreferences().edit().putInt(KEY_WISH_PAGE, page).commit();
	}
}
