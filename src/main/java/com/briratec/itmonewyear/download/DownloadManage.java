/*
 * Binds one download's state to a row of views: a progress bar, an action label, and size and
 * percent texts. getDownloadStatus stores the views and the DownloadData in fields. It then picks
 * one of the setOperation methods, using the live FileDownloader held by DownloadService and the
 * record in its DAO. Each of those methods sets the label text and a click listener that starts,
 * pauses, cancels, installs or opens the app through DownloadHelper and Utils. setProgressBar
 * later reads the same fields, so getDownloadStatus must run first on an instance, and each rebind
 * leaves the instance driving only the row bound last.
 */
package com.briratec.itmonewyear.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.util.FileSizeUtil;
import com.briratec.itmonewyear.util.Utils;

import java.io.File;

public class DownloadManage{
	
	public Context context;
	private RelativeLayout mRelativeLayoutStatus;
	private TextView tvDownload,tvDownloadSize,tvDownloadSize2,tvDownloadPercent; 
	private ProgressBar pbDownload;
	/**
	 * Kept from the last getDownloadStatus call; the setOperation methods and setProgressBar read
	 * the size and path from it rather than from their argument.
	 */
	private DownloadData mDownloadData;
	public DownloadManage(Context con){
		this.context=con;
	}
	
	/**
	 * The stored record is looked up first and the live downloader second. When a downloader
	 * exists, its status decides the action. Without one, the row counts as finished only when the
	 * stored status is 5 and the file exists. A status not matched in a branch leaves the label
	 * and listener as they were.
	 */
	public void getDownloadStatus(ProgressBar pbDownload,TextView tvDownload,TextView tvDownloadPercent,TextView tvDownloadSize,RelativeLayout rl,TextView tvDownloadSize2,final DownloadData download){
		this.pbDownload=pbDownload;
		this.tvDownload=tvDownload;
		this.tvDownloadSize=tvDownloadSize;
		this.mRelativeLayoutStatus=rl;
		this.tvDownloadSize2=tvDownloadSize2;
		this.tvDownloadPercent=tvDownloadPercent;
		mDownloadData=download;
		
		// Downloader status: 1 waiting, 4 paused, 2/3/6 in progress, 9 failed
		DownloadData storedData = DownloadService.getDownloadDao().getDownloadData(download.getDownloadPath());
		// With no stored record, a live downloader at status 4 gets the plain download button
		// rather than the continue label. A row with no downloader at all is offered a fresh
		// download.
		if(storedData==null){
		   FileDownloader fd = DownloadService.getDownloaders().get(download.getDownloadPath());
           if(fd!=null){
        	   final int status = fd.getStatus();
        	   if (status == 1) {
        		   setOperationWait(download, fd);
        	   }else if(status == 9){
        		   setOperationRetry(download);
        	   }else if(status == 4){
        		   setOperationDownload(download);
        	   }
        	   
           }else{
        	   setOperationDownload(download);
           }
		}else{
		   FileDownloader fd = DownloadService.getDownloaders().get(download.getDownloadPath());
	       if (fd != null) {
	    	   final int status = fd.getStatus();
	           if (status == 4) {
	        	   setOperationPause(download);
	           }else if(status == 1){
	        	   setOperationWait(download, fd);
	           }
	           else if (status == 3
	        		   || status == 2
	                   || status == 6) {
	        	   setOperationDownloading(download, fd);
	           }else if(status == 9){
	        	   setOperationRetry(download);
	        	   
	           }
	       }else{
	    	    // No live downloader exists, so the DAO record alone decides between finished and
	    	    // a fresh download.
	    	    final int downloadStatus = DownloadService.getDownloadDao().getStatus(storedData.getDownloadPath());
	    	    String fileDir = DownloadService.getDownloadDao().getFileDir(storedData.getDownloadPath());
	    	    // A null directory or name becomes an empty string, so the File below is always
	    	    // built from non-null parts.
	    	    if(fileDir==null){
	    	    	fileDir="";
	    	    }
	    	    String fileName = DownloadService.getDownloadDao().getFileName(storedData.getDownloadPath());
	    	    if(fileName==null){
	    	    	fileName="";
	    	    }
	    	    File file = new File(fileDir,fileName);
	            // 5: download finished
	            if (downloadStatus == 5 && file.exists()) {
               	   setOperationFinish(download, file);
               }else{
               	   setOperationDownload(download);
               }
	       }
		}
	}
	
	/**
	 * The action comes from the installed-app check, and a result outside 0 to 2 leaves the label
	 * unchanged. Only the not-installed case also resets the bar to full.
	 */
	private void setOperationDownload(final DownloadData download){
		
		View.OnClickListener startApkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.startApk(context, download.getDownloadPackage());
            }
        };
        
        View.OnClickListener updateListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	DownloadHelper.cancelDownload(context, download);
            	DownloadHelper.startDownload(context, download);
            }
        };
        
        View.OnClickListener downloadAndInstallListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	DownloadHelper.startDownload(context, download);
            }
        };
        
		// 0 installed, 1 update available, 2 not installed
		int status = DownloadHelper.getInstalledAppInfo(context, download);
		
		switch(status){
		   case 0:
			   tvDownload.setText(R.string.download_open);
			   tvDownload.setOnClickListener(startApkListener);
			   tvDownloadSize.setText(mDownloadData.getDownloadSize());
			   tvDownloadPercent.setText("100%");
			   break;
		   case 1:
			   tvDownload.setText(R.string.download_update);
			   tvDownload.setOnClickListener(updateListener);
			   tvDownloadSize.setText(mDownloadData.getDownloadSize());
			   tvDownloadPercent.setText("100%");
			   break;
		   case 2:
			   pbDownload.setMax(100);
			   pbDownload.setProgress(100);
			   tvDownload.setText(R.string.download_download);
			   tvDownload.setOnClickListener(downloadAndInstallListener);
			   tvDownloadSize.setText(mDownloadData.getDownloadSize());
			   tvDownloadPercent.setText("100%");
			   break;
		}
	}
	
	private void setOperationRetry(final DownloadData download){
		
		View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadHelper.startDownload(context, download);
            }
		};
		
		tvDownload.setText(R.string.download_retry);
		tvDownload.setOnClickListener(retryListener);
	}
	
	/**
	 * Paused rows use the same startDownload call as retry; only the label text differs.
	 */
	private void setOperationPause(final DownloadData download){
		
		View.OnClickListener continueDownloadListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadHelper.startDownload(context, download);
            }
		};
		
		tvDownload.setText(R.string.download_continue);
		tvDownload.setOnClickListener(continueDownloadListener);
	}
	
	/**
	 * Clicking toggles the queued download through pauseOrStartDownload.
	 */
	private void setOperationWait(final DownloadData download,FileDownloader fd){
		
		View.OnClickListener pauseListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadHelper.pauseOrStartDownload(context, download);
            }
		};
		
		tvDownload.setText(R.string.download_wait);
		tvDownload.setOnClickListener(pauseListener);
	}
	
	/**
	 * Any installed-app result other than 0 offers installing the downloaded file and shows the
	 * status layout. Result 0 offers opening the app and swaps that layout for tvDownloadSize2.
	 */
	private void setOperationFinish(final DownloadData download,final File file){
		
		View.OnClickListener startApkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.startApk(context, download.getDownloadPackage());
            }
        };	
        
        View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	DownloadHelper.cancelDownload(context, download);
            	DownloadHelper.startDownload(context, download);
            }
		};
		
		View.OnClickListener installApkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.installApk(context, file);
            }
		};
		
		int status = DownloadHelper.getInstalledAppInfo(context, download);
		
		switch(status){
		   case 0:
			   pbDownload.setMax(100);
			   pbDownload.setProgress(100);
			   tvDownload.setText(R.string.download_open);
			   tvDownload.setOnClickListener(startApkListener);
			   tvDownloadSize.setText(mDownloadData.getDownloadSize());
			   tvDownloadPercent.setText("100%");
			   mRelativeLayoutStatus.setVisibility(View.GONE);
			   tvDownloadSize2.setVisibility(View.VISIBLE);
			   break;
		   default:
			   pbDownload.setMax(100);
			   pbDownload.setProgress(100);
			   tvDownload.setText(R.string.download_install);
			   tvDownload.setOnClickListener(installApkListener);
			   tvDownloadSize.setText(mDownloadData.getDownloadSize());
			   tvDownloadPercent.setText("100%");
			   mRelativeLayoutStatus.setVisibility(View.VISIBLE);
			   tvDownloadSize2.setVisibility(View.GONE);
			   break;
		}
	}
	
	private void setOperationDownloading(final DownloadData download,FileDownloader fd){
		
		View.OnClickListener pauseListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	DownloadHelper.pauseOrStartDownload(context, download);
            	// The label switches to continue right after the toggle, without waiting for a new
            	// status from the downloader.
            	tvDownload.setText(R.string.download_continue);
            }
		};
		
		tvDownload.setText(R.string.download_downloading);
		tvDownload.setOnClickListener(pauseListener);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setProgressBar(){
		
		FileDownloader fd = DownloadHelper.getFileDownloader(mDownloadData.getDownloadPath());
		DownloadData d = DownloadService.getDownloadDao().getDownloadData(mDownloadData.getDownloadPath());
		if(d!=null){
			switch(d.getStatus()){
			    case 1:
			    case 2:
			    case 3:
			    case 4:
			    	if(fd!=null){
			    		String percent = DownloadHelper.getPercentage(fd.getDownloadSize(), fd.getFileSize());
			    		// The bar's max is the file size and its progress is the bytes received so
			    		// far, so 3 MB of a 12 MB file fills a quarter of the bar.
			    		pbDownload.setMax(fd.getFileSize());
			    		pbDownload.setProgress(fd.getDownloadSize());
			    		// The size text is the downloaded amount formatted in megabytes with an M
			    		// appended.
			    		tvDownloadSize.setText(FileSizeUtil.formatIntFileSize(fd.getDownloadSize(), FileSizeUtil.SIZETYPE_MB)+"M");
			    		tvDownloadPercent.setText(percent);
			    	}
			        break;
			    case 0:
			    case 6:
			    case 7:
			    case 8:
			    case 9:
			    	pbDownload.setMax(100);
				    pbDownload.setProgress(100);
				    tvDownloadSize.setText(mDownloadData.getDownloadSize());
				    tvDownloadPercent.setText("100%");
				    break;
			}
			// Only statuses 1, 2 and 4 change the label; status 3 keeps whatever getDownloadStatus
			// or a click last set.
			switch(d.getStatus()){
			    case 1:
			    	tvDownload.setText(context.getString(R.string.download_wait));
			    	break;
			    case 2:
				    tvDownload.setText(context.getString(R.string.download_prepare));
				    break;
			    case 4:
				    tvDownload.setText(context.getString(R.string.download_continue));
				    break;
			}
		}else{
			pbDownload.setMax(100);
			pbDownload.setProgress(100);
			tvDownloadSize.setText(mDownloadData.getDownloadSize());
			tvDownloadPercent.setText("100%");
		}
	}
}
