/*
 * Runnable that downloads one URL into the download directory, writing a .tmp file and renaming it
 * when complete. The worker in run moves the status from 1 to 2 to 3, asks with a Range header for
 * the rest of the file when a .tmp already exists, and copies bytes while the status stays 3.
 * pause, resume and cancel change the status from other threads under the object lock, and the
 * copy loop sees the change after its current read. Status changes are saved through DownloadDao
 * and reported to the listener.
 */
package com.briratec.itmonewyear.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briratec.itmonewyear.ActivityManager;
import com.briratec.itmonewyear.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个下载任务：把下载地址的文件下载到下载目录。
 * 暂停后保留未完成的文件（.tmp），继续时用HTTP Range从断点下载。
 * 状态：1等待 2准备 3下载中 4暂停 5完成 9失败（0已取消）
 */
public class FileDownloader implements Runnable {

	private Context context;
	private DownloadData data;
	private DownloadProgressListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Volatile so that the copy loop on the worker thread sees a pause or cancel made on another
	 * thread.
	 */
	private volatile int status = 1;
	/**
	 * Held as int, so sizes must stay below about 2 GB.
	 */
	private volatile int downloadSize;
	private volatile int fileSize;
	/** 下载线程是否在运行 */
	private boolean running;

	public FileDownloader(Context context, DownloadData data,
			DownloadProgressListener listener) {
		this.context = context.getApplicationContext();
		this.data = data;
		this.listener = listener;
	}

	public int getStatus() {
		return status;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 保存的文件名：地址的哈希加地址最后一段（未完成时再加.tmp）
	 */
	static String getFileName(String path) {
		String name = path;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		// A URL ending in '/' has an empty last segment.
		if (name.length() == 0) {
			name = "download.apk";
		}
		return Integer.toHexString(path.hashCode()) + "_" + name;
	}

	/**
	 * 暂停（等待、准备、下载中时）
	 */
	public synchronized void pause() {
		// Finished, failed, already paused or cancelled tasks stay as they are.
		if (status == 1 || status == 2 || status == 3) {
			status = 4;
			DownloadService.getDownloadDao().updateStatus(data.getDownloadPath(), 4);
			notifyChange();
		}
	}

	/**
	 * 暂停或失败后重新排队，从断点继续
	 */
	public synchronized void resume() {
		if (status == 4 || status == 9) {
			status = 1;
			DownloadService.getDownloadDao().updateStatus(data.getDownloadPath(), 1);
			// While the old thread is still running, its finally block re-queues the task instead,
			// so no second thread starts.
			if (!running) {
				DownloadService.execute(this);
			}
			notifyChange();
		}
	}

	/**
	 * 取消：下载线程在下一次读取后退出，未完成的文件由调用者删除
	 */
	public synchronized void cancel() {
		// Status 0 ends the copy loop and blocks both resume and the re-queue in run. Nothing is
		// saved to the DAO, because the caller deletes the row.
		status = 0;
	}

	@Override
	public void run() {
		synchronized (this) {
			// Skips a stale queued run, for example when the task was paused before the pool
			// reached it or is already running on another thread.
			if (status != 1 || running) {
				return;
			}
			running = true;
			status = 2;
		}
		String path = data.getDownloadPath();
		DownloadDao dao = DownloadService.getDownloadDao();
		dao.updateStatus(path, 2);
		notifyChange();
		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile out = null;
		try {
			String dir = FileUtil.getDownloadPath(context);
			String fileName = getFileName(path);
			File tmp = new File(dir, fileName + ".tmp");
			// Bytes already on disk give the resume point.
			long done = tmp.exists() ? tmp.length() : 0;
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// 服务器不支持断点，从头下载
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				// Any other code, for example 404 or 416, goes to the catch block and fails the
				// task with status 9.
				throw new IOException("HTTP " + code);
			}
			// Length of the bytes still to come, or -1 when it is unknown.
			int length = conn.getContentLength();
			downloadSize = (int) done;
			// For example, 4000 bytes on disk and 6000 remaining give fileSize 10000, while an
			// unknown length leaves fileSize 0 and the percent stays 0.
			fileSize = length < 0 ? 0 : (int) (done + length);
			synchronized (this) {
				// Paused or cancelled while connecting, so it leaves without touching the file.
				if (status != 2) {
					return;
				}
				status = 3;
			}
			dao.updateStatus(path, 3);
			notifyChange();

			in = conn.getInputStream();
			out = new RandomAccessFile(tmp, "rw");
			// setLength truncates the file to 0 when the server restarts from the beginning, and
			// seek positions the writes at the resume point.
			out.setLength(done);
			out.seek(done);
			byte[] buffer = new byte[8192];
			int percent = -1;
			int len;
			// The status is checked before each read, so a pause or cancel takes effect after at
			// most one more buffer.
			while (status == 3 && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloadSize += len;
				// 百分比变化时才通知，避免刷新过多
				int now = fileSize > 0 ? (int) ((long) downloadSize * 100 / fileSize) : 0;
				if (now != percent) {
					percent = now;
					notifyChange();
				}
			}
			if (status != 3) {
				// 暂停或取消
				return;
			}
			out.close();
			out = null;
			// With an unknown length, the final size is whatever was read.
			if (fileSize == 0) {
				fileSize = downloadSize;
			}
			File file = new File(dir, fileName);
			// Removes an earlier finished file with the same name so that the rename can take its
			// place.
			file.delete();
			tmp.renameTo(file);
			// 先保存完成状态和文件位置，再广播完成
			dao.updateFinish(path, 5, dir, fileName);
			status = 5;
			// Taken out of the map, so a later start for this URL creates a new task.
			DownloadService.removeDownloader(path, this);
			notifyChange();
			handler.post(new Runnable() {
				@Override
				public void run() {
					ActivityManager.getInstance().boardCast(100,
							"action_download_finish", data.getDownloadPath());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			synchronized (this) {
				// Only a task that was preparing or downloading fails. An error after a pause (4)
				// or cancel (0) keeps that status.
				if (status == 2 || status == 3) {
					status = 9;
					dao.updateStatus(path, 9);
					notifyChange();
				}
			}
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
			synchronized (this) {
				// running is cleared under the lock, so a resume either sees it cleared and queues
				// the task itself, or is caught by the check below.
				running = false;
				// 暂停后在线程退出前又继续了：重新排队
				if (status == 1) {
					DownloadService.execute(this);
				}
			}
		}
	}

	/**
	 * 每次状态或进度变化时报告给监听（由它在主线程广播刷新）
	 */
	private void notifyChange() {
		// Integer percent, calculated the same way as DownloadHelper.getPercentage, with 0 while
		// the size is unknown.
		int percent = fileSize > 0 ? (int) ((long) downloadSize * 100 / fileSize) : 0;
		listener.onDownloadSize(String.valueOf(data.getDownloadType()),
				downloadSize, fileSize, percent);
	}
}
