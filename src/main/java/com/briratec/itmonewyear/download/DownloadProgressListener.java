/*
 * Callback reporting a download's type, byte counts and progress percent.
 */
package com.briratec.itmonewyear.download;

public interface DownloadProgressListener {
	public void onDownloadSize(String downloadType, int downloadSize, int fileSize ,int percent);
}
