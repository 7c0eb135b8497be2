/*
 * Checks an update endpoint, offers a newer version in a dialog, and downloads and installs the
 * APK. startUpdate sends an AQuery request whose callback compares the returned version_code with
 * the installed versionCode and shows the dialog when higher. Accepting starts downloadApk, which
 * writes the file on a background thread and posts progress notifications through a main-thread
 * Handler. When the thread ends, the same handler cancels the notification and either installs the
 * file or deletes it and shows a failure toast.
 */
package com.briratec.itmonewyear.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.model.UpdateProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：询问更新接口，有更高的版本号时弹出对话框，确定后在通知栏显示进度下载APK，完成后安装。
 * 接口返回：{"data":{"version_code":2,"version_name":"1.1","url":"http://.../x.apk","content":"更新说明"}}
 */
public class UpdateHelper {

	/**
	 * Every notify and the final cancel use this one id, so each progress update replaces the same
	 * notification.
	 */
	private static final int NOTIFICATION_ID = 0x55;

	private Context context;
	private UpdateProperty property;
	private AQuery aq;
	/**
	 * Bound to the main looper so notification updates, installing and the toast run on the UI
	 * thread while the download runs elsewhere.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateHelper(Context context, UpdateProperty property) {
		this.context = context;
		this.property = property;
		this.aq = new AQuery(context);
	}

	/**
	 * 检查更新，没有新版本时什么都不显示
	 */
	public void startUpdate() {
		AjaxCallback<String> callback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// A null result means the request failed, so nothing is shown.
				if (object == null) {
					return;
				}
				try {
					JSONObject data = JSON.parseObject(object).getJSONObject(CommandHelper.DATA);
					// fastjson's getIntValue returns 0 for a missing key, so a reply without
					// version_code never prompts; with installed 3, a reply of 4 shows the dialog
					// and 3 does not. A missing data object throws and is caught below.
					if (data.getIntValue("version_code") > getVersionCode()) {
						showUpdateDialog(data.getString("version_name"),
								data.getString("content"), data.getString("url"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		callback.timeout(5000);
		CommandHelper.aqueryAjax(aq, property.getUpdatePath(), callback);
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// On failure 0 is used, so any positive remote version_code triggers the dialog.
			return 0;
		}
	}

	private void showUpdateDialog(String versionName, String content,
			final String apkUrl) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(context.getString(
				R.string.update_version, versionName));
		((TextView) view.findViewById(R.id.tv_content)).setText(content);
		// The negative button has no listener, so it just closes the dialog.
		new AlertDialog.Builder(context)
				.setView(view)
				.setPositiveButton(R.string.update_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadApk(apkUrl);
							}
						})
				.setNegativeButton(R.string.update_cancel, null)
				.show();
	}

	/**
	 * 下载到 getSDCardSavePath()/getApkName()，通知栏显示进度，完成后安装
	 */
	private void downloadApk(final String apkUrl) {
		// The application context keeps the thread and notifications from holding on to the
		// dialog's Activity.
		final Context appContext = context.getApplicationContext();
		final File file = new File(property.getSDCardSavePath(), property.getApkName());
		final NotificationManager manager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, buildNotification(appContext, 0));
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				boolean success = false;
				try {
					conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					// Any status other than 200 goes to the failure path through the catch below.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					// This is -1 when the server sends no length; progress is then never updated
					// and the notification stays at 0% until cancelled.
					int fileSize = conn.getContentLength();
					in = conn.getInputStream();
					out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long downloadSize = 0;
					int percent = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						downloadSize += len;
						if (fileSize > 0) {
							// downloadSize is long, so the product cannot overflow; 5000000 of
							// 20000000 bytes gives 25.
							final int now = (int) (downloadSize * 100 / fileSize);
							// Posting only when the whole percent changes limits updates to about
							// one per percent rather than one per read.
							if (now != percent) {
								percent = now;
								handler.post(new Runnable() {
									@Override
									public void run() {
										manager.notify(NOTIFICATION_ID,
												buildNotification(appContext, now));
									}
								});
							}
						}
					}
					// Reached only when the loop ends without an exception, so a partial download
					// is never installed.
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
					}
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Copied into a final local because the Runnable below cannot capture the
				// reassigned success.
				final boolean finished = success;
				handler.post(new Runnable() {
					@Override
					public void run() {
						manager.cancel(NOTIFICATION_ID);
						if (finished) {
							Utils.installApk(appContext, file);
						} else {
							file.delete();
							ToastUtil.showShort(appContext, R.string.update_fail);
						}
					}
				});
			}
		}.start();
	}

	private Notification buildNotification(Context appContext, int percent) {
		RemoteViews views = new RemoteViews(appContext.getPackageName(),
				R.layout.notification_download);
		views.setImageViewResource(R.id.iv_notification_head,
				appContext.getApplicationInfo().icon);
		views.setTextViewText(R.id.tv_notification_title,
				appContext.getString(R.string.update_download));
		views.setTextViewText(R.id.tv_notification_info,
				appContext.getString(R.string.update_progress_fmt, percent));
		views.setProgressBar(R.id.progress, 100, percent, false);
		// Ongoing, so the user cannot swipe the notification away during the download.
		return new NotificationCompat.Builder(appContext)
				.setSmallIcon(appContext.getApplicationInfo().icon)
				.setContent(views)
				.setOngoing(true)
				.build();
	}
}
