/*
 * Pager adapter for full-size game screenshots, with one page per URL in the list. instantiateItem
 * creates a new ImageView that PhotoUtil fills, and destroyItem removes it. The view itself serves
 * as the page key.
 */
package com.briratec.itmonewyear.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briratec.itmonewyear.util.PhotoUtil;

import java.util.List;

/**
 * 游戏截图大图浏览适配器：每个URL一页
 */
public class GameDetailsImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> imageUrls;

	public GameDetailsImagePagerAdapter(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the pager shows no pages.
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Positions stay below getCount, so a null list never reaches this call.
		PhotoUtil.displayImage(imageUrls.get(position), imageView);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
