/*
 * Binds one game's download state to a list row's progress bar and text button, choosing the
 * label, the visible view and the click action. getDownloadStatus stores the row's two views and
 * the item's data in fields. It then checks two things for the item's download path: whether the
 * database holds a record, and whether DownloadService has a live FileDownloader. Based on that it
 * hands off to one of the setOperation methods, and most of them put the same listener on both
 * views so that whichever view is visible responds. setProgressBar reuses the fields from the last
 * getDownloadStatus call, so it must come after it; it redraws the bar and labels from the stored
 * record's status.
 */
package com.briratec.itmonewyear.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.model.GameViewHolder;
import com.briratec.itmonewyear.util.NetWorkUtil;
import com.briratec.itmonewyear.util.ToastUtil;
import com.briratec.itmonewyear.util.Utils;
import com.briratec.itmonewyear.view.MyProgressBar;

import java.io.File;

public class DownloadGameManage {
    /**
     * The views of the row bound last. Every getDownloadStatus call replaces them, so one instance
     * drives one row at a time.
     */
    private MyProgressBar pbDownload;
    private TextView tv_download;
    /**
     * The item from the last getDownloadStatus call. setProgressBar reads its download path, so
     * calling setProgressBar before any binding throws NullPointerException.
     */
    private DownloadData mDownloadData;

    /**
     * Used by every click action, toast and string lookup below.
     */
    public Context context;

    public DownloadGameManage(Context context) {
        this.context = context;
    }

    /**
     * A live downloader's status takes precedence over the stored record. Without a live
     * downloader, a stored record counts as finished only when its status is 5 and the file is
     * still on disk. Every other case offers a fresh download through setOperationDownload.
     */
    public void getDownloadStatus(GameViewHolder holder,
                                  DownloadData downloadData) {
        pbDownload = holder.pb_game_download;
        tv_download = holder.tv_game_download;

        this.mDownloadData = downloadData;
        FileDownloader fd = null;
        DownloadData tempData = DownloadService.getDownloadDao().getDownloadData(
                downloadData.getDownloadPath());

        // No stored record. Statuses 1, 9, 4 and the running ones 3, 2 and 6 rebind the views.
        if (tempData == null) {
            fd = DownloadService.getDownloaders().get(
                    downloadData.getDownloadPath());

            if (fd != null) {
                int status = fd.getStatus();
                if (status == 1) {
                    setOperationWait(downloadData, fd);
                } else if (status == 9) {
                    setOperationRetry(downloadData);
                } else if (status == 4) {
                    // Without a stored record, status 4 gets the open, update or download choice.
                    // With a record, the same status shows continue through setOperationPause
                    // instead.
                    setOperationDownload(downloadData);
                } else if (status == 3 || status == 2 || status == 6) {
                    setOperationDownloading(downloadData, fd);
                }
            } else {
                // Neither a record nor a live downloader exists, so the row starts from the
                // installed-app check.
                setOperationDownload(downloadData);
            }
        } else {
            fd = DownloadService.getDownloaders().get(
                    downloadData.getDownloadPath());

            // Statuses other than 4, 1, 3, 2, 6 and 9, such as 5, match no branch here and leave
            // the row's views as they were set before.
            if (fd != null) {
                int status = fd.getStatus();
                if (status == 4) {
                    setOperationPause(downloadData);
                } else if (status == 1) {
                    setOperationWait(downloadData, fd);
                } else if (status == 3 || status == 2 || status == 6) {
                    setOperationDownloading(downloadData, fd);
                } else if (status == 9) {
                    setOperationRetry(downloadData);
                }
            } else {
                // No live downloader, so the state comes from the stored status and the saved file
                // location.
                int status = DownloadService.getDownloadDao().getStatus(
                        tempData.getDownloadPath());
                String fileDir = DownloadService.getDownloadDao().getFileDir(
                        tempData.getDownloadPath());
                // Both parts default to an empty string when missing, because new File(parent,
                // child) throws NullPointerException on a null child.
                if (fileDir == null){
                    fileDir = "";
                }
                String fileName = DownloadService.getDownloadDao().getFileName(
                        tempData.getDownloadPath());
                if (fileName == null){
                    fileName = "";
                }
                File file = new File(fileDir, fileName);
                // Status 5 alone is not enough. For example, with status 5 but the file deleted
                // from disk, exists() is false and the row falls back to setOperationDownload.
                if (status == 5 && file.exists()) {
                    setOperationFinish(downloadData, file);
                } else {
                    setOperationDownload(downloadData);
                }

            }
        }
    }

    /**
     * Builds all three click actions up front but attaches only the one matching
     * DownloadHelper.getInstalledAppInfo's result. A result other than 0, 1 or 2 attaches none and
     * leaves the earlier labels and listeners in place.
     */
    private void setOperationDownload(final DownloadData downloadData) {
        // 打开软件
        final OnClickListener startApk = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.startApk(context, downloadData.getDownloadPackage());
            }
        };
        // 更新软件
        final OnClickListener updateApk = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel runs before the restart, and only when the network is up. Offline,
                // the existing download is left as it is and only a toast shows.
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    DownloadHelper.cancelDownload(context, downloadData);
                    DownloadHelper.startDownload(context, downloadData);
                }else {
                    ToastUtil.showShort(context, R.string.no_network_connections);
                }
            }
        };
        // 下载软件
        final OnClickListener downloadApk = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    DownloadHelper.startDownload(context, downloadData);
                }else {
                    ToastUtil.showShort(context, R.string.no_network_connections);
                }
            }
        };

        int status = DownloadHelper.getInstalledAppInfo(context, downloadData);
        switch (status) {
            case 0:
                // 显示打开
                pbDownload.setText(R.string.download_open);
                tv_download.setText(R.string.download_open);
                // Both views get the same listener, so the click works whichever one is shown.
                tv_download.setOnClickListener(startApk);
                pbDownload.setOnClickListener(startApk);
                tv_download.setVisibility(View.VISIBLE);
                pbDownload.setVisibility(View.GONE);
                break;
            case 1:
                // 显示更新
                pbDownload.setText(R.string.download_update);
                tv_download.setText(R.string.download_update);
                tv_download.setOnClickListener(updateApk);
                pbDownload.setOnClickListener(updateApk);
                tv_download.setVisibility(View.VISIBLE);
                pbDownload.setVisibility(View.GONE);
                break;
            case 2:
                // 显示下载
                pbDownload.setMax(100);
                pbDownload.setProgress(100);
                pbDownload.setText(R.string.download_download);
                tv_download.setText(R.string.download_download);
                pbDownload.setOnClickListener(downloadApk);
                tv_download.setOnClickListener(downloadApk);
                tv_download.setVisibility(View.VISIBLE);
                pbDownload.setVisibility(View.GONE);
                break;
        }
    }

    // 点击重试，重新下载
    private void setOperationRetry(final DownloadData downloadData) {
        // Retry goes straight to DownloadHelper.startDownload with no cancel step, from either
        // view.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadHelper.startDownload(context, downloadData);
            }
        };

        pbDownload.setText(R.string.download_retry);
        tv_download.setText(R.string.download_retry);

        pbDownload.setOnClickListener(clickListener);
        tv_download.setOnClickListener(clickListener);
        tv_download.setVisibility(View.VISIBLE);
        pbDownload.setVisibility(View.GONE);
    }

    /**
     * 点击继续，继续下载
     */
    private void setOperationPause(final DownloadData downloadData) {
        // Reached only when a stored record exists and the live downloader reports status 4.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadHelper.startDownload(context, downloadData);
            }
        };
        pbDownload.setText(R.string.download_continue);
        pbDownload.setOnClickListener(clickListener);

        tv_download.setText(R.string.download_continue);
        tv_download.setOnClickListener(clickListener);
        tv_download.setVisibility(View.VISIBLE);
        pbDownload.setVisibility(View.GONE);
    }

    /**
     * 点击等待，继续下载（开始下载）
     */
    private void setOperationWait(final DownloadData downloadData,
                                  FileDownloader fd) {
        // Reached for status 1 with or without a stored record. A click goes to
        // pauseOrStartDownload, the same toggle used while downloading.
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadHelper.pauseOrStartDownload(context, downloadData);
            }
        };

        pbDownload.setText(R.string.download_wait);
        pbDownload.setOnClickListener(clickListener);

        tv_download.setText(R.string.download_wait);
        tv_download.setOnClickListener(clickListener);
        tv_download.setVisibility(View.VISIBLE);
        pbDownload.setVisibility(View.GONE);
    }

    /**
     * 下载完成，安装下载的APK
     */
    private void setOperationFinish(final DownloadData downloadData, final File file) {
        // 清除原来的数据，重新下载（未使用）
        final OnClickListener againApk = new OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadHelper.cancelDownload(context, downloadData);
                DownloadHelper.startDownload(context, downloadData);
            }
        };
        // 打开软件
        final OnClickListener startApk = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.startApk(context, downloadData.getDownloadPackage());
            }
        };

        // 安装软件
        final OnClickListener installApk = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The file is the one getDownloadStatus checked for existence before choosing this
                // state.
                Utils.installApk(context, file);
            }
        };

        // Only the text view gets a listener here; the bar is hidden and keeps whatever listener
        // it had before. Result 0 opens the installed app. Every other result, including 1, offers
        // to install the downloaded file.
        int status = DownloadHelper.getInstalledAppInfo(context, downloadData);
        switch (status) {
            case 0:// 已下载安装，显示打开
                pbDownload.setMax(100);
                pbDownload.setProgress(100);
                tv_download.setText(R.string.download_open);
                tv_download.setOnClickListener(startApk);
                tv_download.setVisibility(View.VISIBLE);
                pbDownload.setVisibility(View.GONE);
                break;
            default:// 显示安装
                pbDownload.setMax(100);
                pbDownload.setProgress(100);
                tv_download.setText(R.string.download_install);
                tv_download.setOnClickListener(installApk);
                pbDownload.setVisibility(View.GONE);
                tv_download.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * 点击停止下载
     */
    private void setOperationDownloading(final DownloadData downloadData,
                                         FileDownloader fd) {
        // The click toggles the download and at once switches both views to the continue label. It
        // shows the text view and hides the bar without waiting for a new status from the service.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadHelper.pauseOrStartDownload(context, downloadData);

                tv_download.setText(context
                        .getString(R.string.download_continue));
                pbDownload.setText(context
                        .getString(R.string.download_continue));
                tv_download.setVisibility(View.VISIBLE);
                pbDownload.setVisibility(View.GONE);
            }
        };
        pbDownload.setText(R.string.download_downloading);
        pbDownload.setOnClickListener(clickListener);

        tv_download.setText(R.string.download_downloading);
        tv_download.setOnClickListener(clickListener);

        // Downloading is the only state where the bar is shown and the text view hidden, so the
        // progress drawn by setProgressBar is visible.
        pbDownload.setVisibility(View.VISIBLE);
        tv_download.setVisibility(View.GONE);
    }

    /**
     * 设置显示下载进度条
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setProgressBar() {
        // The downloader comes from DownloadHelper.getFileDownloader, not the getDownloaders map
        // used in getDownloadStatus. The stored record's status, not the downloader's, decides
        // what is drawn.
        FileDownloader fd = DownloadHelper.getFileDownloader(mDownloadData
                .getDownloadPath());
        DownloadData tempData = DownloadService.getDownloadDao()
                .getDownloadData(mDownloadData.getDownloadPath());
        if (tempData != null) {
            // The first switch sets the bar's size and progress, and the second overrides labels
            // and visibility. Statuses 0 and 6 to 9 get a full bar. Status 5 and any unlisted
            // value change nothing in either switch.
            switch (tempData.getStatus()) {
                case 0:
                case 6:
                case 7:
                case 8:
                case 9:
                    pbDownload.setMax(100);
                    pbDownload.setProgress(100);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    // For example, 250 of 1000 downloaded gives max 1000 and progress 250, a
                    // quarter-full bar, with the text from getPercentage. With no live downloader
                    // the bar is left as it was.
                    if (fd != null) {
                        String percentage = DownloadHelper.getPercentage(
                                fd.getDownloadSize(), fd.getFileSize());
                        pbDownload.setText(percentage);
                        pbDownload.setMax(fd.getFileSize());
                        pbDownload.setProgress(fd.getDownloadSize());
                    }
                    break;
            }

            // For 1, 2 and 4, the percentage just set is replaced by a label and the bar is
            // hidden. Status 3 keeps the percentage text and the current visibility.
            switch (tempData.getStatus()) {
                case 1: //等待
                    pbDownload.setText(context.getString(R.string.download_wait));
                    tv_download.setText(context.getString(R.string.download_wait));
                    tv_download.setVisibility(View.VISIBLE);
                    pbDownload.setVisibility(View.GONE);
                    break;
                case 2: //准备
                    pbDownload.setText(context
                            .getString(R.string.download_prepare));
                    tv_download.setText(context
                            .getString(R.string.download_prepare));
                    tv_download.setVisibility(View.VISIBLE);
                    pbDownload.setVisibility(View.GONE);
                    break;
                case 4://继续
                    tv_download.setText(context
                            .getString(R.string.download_continue));
                    pbDownload.setText(context
                            .getString(R.string.download_continue));
                    tv_download.setVisibility(View.VISIBLE);
                    pbDownload.setVisibility(View.GONE);
                    break;
            }
        } else {
            // No stored record, so the bar is simply filled, while labels and visibility stay as
            // they are.
            pbDownload.setMax(100);
            pbDownload.setProgress(100);
        }
    }
}
