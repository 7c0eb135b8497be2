/*
 * Records uncaught exceptions to a log file, then passes them on to the default handler installed
 * earlier. init installs the single shared instance as the process-wide default handler. Each
 * crash gets its own file with time, thread name, app version and stack trace.
 */
package com.briratec.itmonewyear.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志：未捕获异常写入崩溃目录，再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Keeps the application context so the handler does not hold on to an Activity for the
		// life of the process.
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// 再次初始化（同一进程里应用再启动）时不能把自己当作原来的处理器
		if (previous != this) {
			mDefaultHandler = previous;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存异常信息到文件
	 */
	private void saveCrashInfo(Thread thread, Throwable ex) {
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US)
				.format(new Date());
		// The formatted time has one-second resolution, so the millisecond timestamp is appended
		// to keep two crashes in the same second from sharing a file.
		File file = new File(FileUtil.getCrashPath(mContext), "crash-" + time
				+ "-" + System.currentTimeMillis() + ".log");
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileOutputStream(file));
			pw.println("time: " + time);
			pw.println("thread: " + thread.getName());
			pw.println("version: " + PreferencesUtil.getVersion(mContext));
			ex.printStackTrace(pw);
		} catch (Exception e) {
			// A write failure is only printed; uncaughtException still hands the error to the
			// earlier handler.
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
