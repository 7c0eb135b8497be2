package com.briratec.itmonewyear.share;

import cn.sharesdk.framework.Platform;

/**
 * 分享内容定制回调接口
 * 
 */
public interface ShareContentCustomizeCallback {
	/**
	 * 定制分享内容时触发该方法
	 * 
	 * @param platform
	 *            编辑当前分享内容对象的平台实例
	 * @param paramsToShare
	 *            分享内容的参数集合
	 */
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
