/*
 * Customises the ShareSDK authorisation screen: it runs the base onCreate first and then removes
 * that screen's branding.
 */
package com.briratec.itmonewyear.share;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAdapter extends AuthorizeAdapter   {
    
	@Override
	public void onCreate() {
		super.onCreate();
		hideShareSDKLogo();  //隐藏分享sdk Logo
	}

}
