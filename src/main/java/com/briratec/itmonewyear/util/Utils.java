/*
 * Helpers to split a tag string, open an APK file for installation and launch an installed app by
 * package name.
 */
package com.briratec.itmonewyear.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用工具：推送标签、安装和打开应用
 */
public class Utils {

	/**
	 * 把渠道字符串按逗号或空白分成标签列表
	 */
	public static List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		if (originalText == null) {
			return tags;
		}
		// Splits on runs of ASCII commas, full-width commas and whitespace and drops empty pieces,
		// so "a, b，c" gives [a, b, c].
		for (String tag : originalText.split("[,，\\s]+")) {
			if (tag.length() > 0) {
				tags.add(tag);
			}
		}
		return tags;
	}

	/**
	 * 安装APK
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// Needed because callers may pass a non-Activity context, such as the application context
		// from the update download.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 打开已安装的应用
	 */
	public static void startApk(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		// Null when the package is not installed or has no launcher activity; then nothing
		// happens.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
