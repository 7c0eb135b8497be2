/*
 * Serializable record of one download task. It is passed in Intent extras to DownloadService and
 * stored by DownloadDao, and its download URL is the key in both the table and the task map.
 * Besides the game's id, name, cover, package, size and version, it carries a type that decides
 * what happens when the download finishes, plus the task status.
 */
package com.briratec.itmonewyear.download;

import java.io.Serializable;

/**
 * 一个下载任务的数据，以downloadPath（下载地址）为键
 */
public class DownloadData implements Serializable {
	/**
	 * Fixed version id for Java serialization of this class in intent extras.
	 */
	private static final long serialVersionUID = 1L;

	private String downloadId;
	private String downloadName;
	private String downloadImagePath;
	private String downloadPackage;
	/**
	 * Kept as text, exactly as GameModel gives it; it is never parsed here.
	 */
	private String downloadSize;
	/**
	 * Download URL, the primary key in DownloadDao and the key of DownloadService's task map.
	 */
	private String downloadPath;
	/**
	 * Compared against the installed app's version in DownloadHelper.getInstalledAppInfo.
	 */
	private String downloadVersionName;
	/** 1：游戏列表或详情的下载（完成后发送下载日志），3：只广播完成 */
	private int downloadType;
	/** 1等待 2准备 3下载中 4暂停 5完成 9失败 */
	private int status;

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public String getDownloadName() {
		return downloadName;
	}

	public void setDownloadName(String downloadName) {
		this.downloadName = downloadName;
	}

	public String getDownloadImagePath() {
		return downloadImagePath;
	}

	public void setDownloadImagePath(String downloadImagePath) {
		this.downloadImagePath = downloadImagePath;
	}

	public String getDownloadPackage() {
		return downloadPackage;
	}

	public void setDownloadPackage(String downloadPackage) {
		this.downloadPackage = downloadPackage;
	}

	public String getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(String downloadSize) {
		this.downloadSize = downloadSize;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getDownloadVersionName() {
		return downloadVersionName;
	}

	public void setDownloadVersionName(String downloadVersionName) {
		this.downloadVersionName = downloadVersionName;
	}

	public int getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
