/*
 * Supplies what an update check needs: the server path to query, the storage folder for the
 * download and a file name for the APK. getUpdatePath picks a path by version type, and
 * getVersionType always returns beta. All three path getters return CommandHelper.UPDATE_URL, so
 * every type leads to the same URL.
 */
package com.briratec.itmonewyear.model;

import android.content.Context;

import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.util.CommandHelper;
import com.briratec.itmonewyear.util.FileUtil;

public class UpdateProperty {
	
	public static final int TYPE_ALPHA = 0x001;
	public static final int TYPE_BETA = 0x002;
	public static final int TYPE_RELEASE = 0x003;
	
	private Context context;
	
	public UpdateProperty(Context context){
		this.context = context;
	}
	
	/**
	 * 获取版本类型（根据类型获取对应的更新接口）
	 */
	public  int getVersionType(){
		return TYPE_BETA;
	}
	
	
	public String getAlphaUpdatePath(){
		return CommandHelper.UPDATE_URL;
	}
	
	public String getBetaUpdatePath(){
		return CommandHelper.UPDATE_URL;
	}
	
	public String getReleaseUpdatePath(){
		return CommandHelper.UPDATE_URL;
	}
	
	
	
	public String getUpdatePath(){
		String url = "";
		int type = getVersionType();
		switch (type) {
		case TYPE_ALPHA:
			url = getAlphaUpdatePath();
			break;

		case TYPE_BETA:
			url = getBetaUpdatePath();
			break;
			
		case TYPE_RELEASE:
			url = getReleaseUpdatePath();
			break;
		}
		return url;
	}
	
	public String getSDCardSavePath(){
		return FileUtil.getUpdatePath(context);
	}

	public String getApkName(){
		// Joins the app name, an underscore, the current time in epoch milliseconds and .apk, so
		// calls made in different milliseconds give different names.
		return context.getString(R.string.app_name)+"_"+System.currentTimeMillis()+".apk";
	}
}
