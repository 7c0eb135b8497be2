package com.briratec.itmonewyear.download;

/**
 * Progress callback: downloadSize so far out of fileSize, plus the matching percent.
 */
public interface DownloadProgressListener {
	public void onDownloadSize(String downloadtype, int downloadSize, int fileSize ,int percent);
}
