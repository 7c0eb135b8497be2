/*
 * Plain holder for one custom share-menu entry: its icon bitmap, its label and its click handler.
 */
package com.briratec.itmonewyear.share;

import android.graphics.Bitmap;
import android.view.View;

// 自定义快捷分享菜单
public class CustomerLogo {
	public Bitmap logo;
	public String label;
	public View.OnClickListener listener;
}
