/*
 * Resolves and creates the app's cache, download, update and crash directories under one root.
 * Each getter builds its directory on demand, so any of them works before init, which just touches
 * all four. The root is looked up again on every call.
 */
package com.briratec.itmonewyear.util;

import android.content.Context;

import java.io.File;

/**
 * 文件目录工具类：缓存、下载、更新、崩溃日志目录
 */
public class FileUtil {

	private static final String CACHE_DIR = "cache";
	private static final String DOWNLOAD_DIR = "download";
	private static final String UPDATE_DIR = "update";
	private static final String CRASH_DIR = "crash";

	/**
	 * 初始化，创建所有目录
	 */
	public static void init(Context context) {
		getCachePath(context);
		getDownloadPath(context);
		getUpdatePath(context);
		getCrashPath(context);
	}

	/**
	 * 应用根目录：外部存储的应用目录，不可用时为内部目录
	 */
	private static File getRootPath(Context context) {
		File root = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable; the internal files
		// directory is used then.
		if (root == null) {
			root = context.getFilesDir();
		}
		return root;
	}

	private static File getDir(Context context, String name) {
		File dir = new File(getRootPath(context), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 图片缓存目录（init之前也可调用）
	 */
	public static File getCachePath(Context context) {
		return getDir(context, CACHE_DIR);
	}

	/**
	 * 下载目录
	 */
	public static String getDownloadPath(Context context) {
		return getDir(context, DOWNLOAD_DIR).getAbsolutePath();
	}

	/**
	 * 更新包目录
	 */
	public static String getUpdatePath(Context context) {
		return getDir(context, UPDATE_DIR).getAbsolutePath();
	}

	/**
	 * 崩溃日志目录
	 */
	public static String getCrashPath(Context context) {
		return getDir(context, CRASH_DIR).getAbsolutePath();
	}
}
