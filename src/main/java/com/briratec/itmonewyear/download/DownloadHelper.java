/*
 * Static entry points for downloads. It builds a DownloadData from a GameModel and sends start,
 * pause-or-resume and cancel requests to DownloadService as Intents carrying the operation code
 * and the data. It also compares the installed app version with the download's version, looks up
 * live tasks and formats progress percentages.
 */
package com.briratec.itmonewyear.download;

import android.content.Context;
import android.content.Intent;

import com.briratec.itmonewyear.model.GameModel;
import com.briratec.itmonewyear.util.app.AppManager;

/**
 * 下载工具：生成下载数据，通过DownloadService开始、暂停/继续、取消下载
 */
public class DownloadHelper {

	public static DownloadData initDownloadData(GameModel model) {
		DownloadData data = new DownloadData();
		data.setDownloadId(model.getId());
		data.setDownloadName(model.getName());
		data.setDownloadImagePath(model.getCover());
		data.setDownloadPackage(model.getPackage());
		data.setDownloadSize(model.getSize());
		data.setDownloadPath(model.getFurl());
		data.setDownloadVersionName(model.getApk_version());
		// 没有下载途径时（列表和详情页的游戏）按1：游戏下载，完成后发送下载日志
		int route = model.getDownloadRoute();
		// Route 0 becomes type 1, and any other route, such as 3, is kept as is.
		data.setDownloadType(route == 0 ? 1 : route);
		return data;
	}

	public static void startDownload(Context context, DownloadData data) {
		sendOperation(context, DownloadService.OPERATION_START, data);
	}

	/**
	 * 取消下载：停止任务，删除记录和文件
	 */
	public static void cancelDownload(Context context, DownloadData data) {
		sendOperation(context, DownloadService.OPERATION_CANCEL, data);
	}

	public static void pauseOrStartDownload(Context context, DownloadData data) {
		sendOperation(context, DownloadService.OPERATION_PAUSE_OR_START, data);
	}

	private static void sendOperation(Context context, int operation,
			DownloadData data) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(DownloadService.DOWNLOAD_OPERATION, operation);
		intent.putExtra(DownloadService.DOWNLOAD_DATA, data);
		// Each call starts the service if needed, and its onStartCommand then runs the operation.
		context.startService(intent);
	}

	/**
	 * 安装情况：0已安装同版本或更新的版本，1已安装旧版本，2未安装
	 */
	public static int getInstalledAppInfo(Context context, DownloadData data) {
		// Null means the package is not installed.
		String installed = AppManager.getVersionName(data.getDownloadPackage());
		if (installed == null) {
			return 2;
		}
		// For example, installed 1.2 against download 1.10 compares as -1 and gives 1 (older
		// version), while installed 2.0 against 2.0 gives 0.
		return compareVersion(installed, data.getDownloadVersionName()) >= 0 ? 0 : 1;
	}

	/**
	 * 按"."分段逐段比较数字，如1.10 > 1.9
	 */
	private static int compareVersion(String v1, String v2) {
		// A missing download version counts as equal, so any installed app is then reported as 0.
		if (v2 == null) {
			return 0;
		}
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		// The shorter version is padded with zeros, so "1.0" and "1" compare equal.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * 开头的数字部分，没有为0
	 */
	private static int toInt(String s) {
		int n = 0;
		// Stops at the first non-digit, so "3beta" gives 3. The n < 100000000 bound keeps n*10+9
		// within int range, and any further digits are ignored.
		for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)) && n < 100000000; i++) {
			n = n * 10 + (s.charAt(i) - '0');
		}
		return n;
	}

	public static FileDownloader getFileDownloader(String downloadPath) {
		// Null when no task exists for that URL, for example after the download finished or was
		// cancelled.
		return DownloadService.getDownloaders().get(downloadPath);
	}

	/**
	 * 百分比文字，如"45%"
	 */
	public static String getPercentage(int downloadSize, int fileSize) {
		// Size unknown or empty, for example when the server sent no content length.
		if (fileSize <= 0) {
			return "0%";
		}
		// The long product avoids int overflow for sizes above about 21 MB, and 450 of 1000 gives
		// "45%".
		return (int) ((long) downloadSize * 100 / fileSize) + "%";
	}
}
