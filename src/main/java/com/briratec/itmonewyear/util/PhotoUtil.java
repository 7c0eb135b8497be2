/*
 * Wraps Universal Image Loader with three fixed display option sets: default placeholders for
 * general images, none for local or avatar images, and a separate loading placeholder for wide
 * images. All sets cache in memory and on disk and decode as RGB_565, which uses two bytes per
 * pixel instead of four at the cost of alpha.
 */
package com.briratec.itmonewyear.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.briratec.itmonewyear.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;

/**
 * 图片加载工具类（Universal Image Loader）
 */
public class PhotoUtil {

	/** 普通图片 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_itmo)
			.showImageForEmptyUri(R.drawable.icon_default_itmo)
			.showImageOnFail(R.drawable.icon_default_itmo)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/** 本地/头像图片 */
	private static DisplayImageOptions localOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/** 宽图 */
	private static DisplayImageOptions widthsOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_itmo_widthss)
			.showImageForEmptyUri(R.drawable.icon_default_itmo)
			.showImageOnFail(R.drawable.icon_default_itmo)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * The shared ImageLoader must already be initialized with a configuration before any of these
	 * display calls.
	 */
	public static void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static void displayLocal(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView, localOptions);
	}

	public static void displayWidthsImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, widthsOptions);
	}

	/**
	 * 读取资源图片（不按屏幕密度缩放）
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		// BitmapFactory.decodeStream returns null if the data cannot be decoded.
		return BitmapFactory.decodeStream(is);
	}
}
