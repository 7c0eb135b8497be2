/*
 * Service that routes download requests. onStartCommand reads the operation code and the
 * DownloadData from the Intent and hands them to doOperation, which creates, resumes, pauses or
 * cancels FileDownloader tasks. Tasks sit in a static map keyed by download URL and run on a
 * shared pool of three threads, and the DAO and pool are created lazily. Every change goes through
 * one listener that posts broadcast 100 with "action_update_all_data" on the main thread.
 */
package com.briratec.itmonewyear.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.briratec.itmonewyear.ActivityManager;
import com.briratec.itmonewyear.BaseApplication;
import com.briratec.itmonewyear.util.FileUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载服务：按Intent的"download_operation"开始、暂停/继续、取消下载，106暂停全部。
 * 下载记录和下载任务是静态的，服务启动前也可以使用。
 */
public class DownloadService extends Service {

	public static final String DOWNLOAD_OPERATION = "download_operation";
	public static final String DOWNLOAD_DATA = "download_data";
	/** 开始（已有暂停或失败的任务时继续） */
	public static final int OPERATION_START = 101;
	/** 暂停或继续 */
	public static final int OPERATION_PAUSE_OR_START = 102;
	/** 取消：停止并删除记录和文件 */
	public static final int OPERATION_CANCEL = 103;
	/** 暂停全部（退出时） */
	public static final int OPERATION_PAUSE_ALL = 106;

	/**
	 * Shared by every task and created only through getDownloadDao.
	 */
	private static DownloadDao downloadDao;
	/** 下载中的任务（等待、暂停、失败的也在），以下载地址为键 */
	private static ConcurrentHashMap<String, FileDownloader> downloaders = new ConcurrentHashMap<String, FileDownloader>();
	/**
	 * Created on the first execute. At most three tasks run at once, and the rest wait in the
	 * pool's queue.
	 */
	private static ExecutorService executor;

	/** 任务每次变化时在主线程广播刷新 */
	private static DownloadProgressListener progressListener = new DownloadProgressListener() {
		// Uses the main looper, so the broadcast runs on the main thread even when a download
		// thread reports.
		private Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void onDownloadSize(String downloadType, int downloadSize,
				int fileSize, int percent) {
			// The progress arguments are ignored, and every call posts the same broadcast.
			handler.post(new Runnable() {
				@Override
				public void run() {
					ActivityManager.getInstance().boardCast(100, "action_update_all_data");
				}
			});
		}
	};

	/**
	 * Synchronized so that concurrent first calls create only one DAO. It uses the application
	 * instance, so it works before the service has started.
	 */
	public static synchronized DownloadDao getDownloadDao() {
		if (downloadDao == null) {
			downloadDao = new DownloadDao(BaseApplication.getInstance());
		}
		return downloadDao;
	}

	/**
	 * Returns the live map, not a copy, so callers see tasks being added and removed.
	 */
	public static Map<String, FileDownloader> getDownloaders() {
		return downloaders;
	}

	/**
	 * 完成的任务移出（同一地址已换成新任务时不动）
	 */
	static void removeDownloader(String path, FileDownloader fd) {
		// The two-argument remove acts only while the path still maps to this task, so a newer
		// task for the same URL is kept.
		downloaders.remove(path, fd);
	}

	/**
	 * Synchronized so the pool is created only once.
	 */
	static synchronized void execute(Runnable task) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(3);
		}
		executor.execute(task);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY the system can restart the service with a null intent, which is then
		// ignored.
		if (intent != null) {
			int operation = intent.getIntExtra(DOWNLOAD_OPERATION, 0);
			DownloadData data = (DownloadData) intent.getSerializableExtra(DOWNLOAD_DATA);
			doOperation(this, operation, data);
		}
		return START_STICKY;
	}

	/**
	 * 执行一个下载操作（主线程）
	 */
	public static void doOperation(Context context, int operation, DownloadData data) {
		// Unknown codes, including 0 when the extra is missing, do nothing.
		switch (operation) {
		case OPERATION_START:
			if (data != null) {
				start(context, data);
			}
			break;
		case OPERATION_PAUSE_OR_START:
			if (data != null) {
				FileDownloader fd = downloaders.get(data.getDownloadPath());
				if (fd == null) {
					start(context, data);
				} else if (fd.getStatus() == 4 || fd.getStatus() == 9) {
					fd.resume();
				} else {
					fd.pause();
				}
			}
			break;
		case OPERATION_CANCEL:
			if (data != null) {
				cancel(context, data);
			}
			break;
		case OPERATION_PAUSE_ALL:
			// Iterating a ConcurrentHashMap does not fail when tasks are removed during the loop.
			for (FileDownloader fd : downloaders.values()) {
				fd.pause();
			}
			break;
		}
	}

	private static void start(Context context, DownloadData data) {
		FileDownloader fd = downloaders.get(data.getDownloadPath());
		if (fd != null) {
			// 已有任务：暂停或失败的继续，其他不变
			fd.resume();
			return;
		}
		// A new task starts as waiting (1), and save replaces any older row for the URL, which
		// clears its file location.
		data.setStatus(1);
		getDownloadDao().save(data);
		fd = new FileDownloader(context, data, progressListener);
		// Put into the map before it is queued, so pause and cancel requests find it immediately.
		downloaders.put(data.getDownloadPath(), fd);
		execute(fd);
		// Reports right away so the UI shows the new waiting task.
		progressListener.onDownloadSize(String.valueOf(data.getDownloadType()), 0, 0, 0);
	}

	private static void cancel(Context context, DownloadData data) {
		String path = data.getDownloadPath();
		// Removed first so that a later start creates a fresh task, while the old thread stops
		// after its current read.
		FileDownloader fd = downloaders.remove(path);
		if (fd != null) {
			fd.cancel();
		}
		// Deletes the partial file, built from FileDownloader's own name plus ".tmp".
		new File(FileUtil.getDownloadPath(context),
				FileDownloader.getFileName(path) + ".tmp").delete();
		DownloadDao dao = getDownloadDao();
		// The file location is read before the row is deleted, because it is stored only in that
		// row.
		String fileDir = dao.getFileDir(path);
		String fileName = dao.getFileName(path);
		if (fileDir != null && fileName != null) {
			new File(fileDir, fileName).delete();
		}
		dao.delete(path);
		progressListener.onDownloadSize(String.valueOf(data.getDownloadType()), 0, 0, 0);
	}
}
