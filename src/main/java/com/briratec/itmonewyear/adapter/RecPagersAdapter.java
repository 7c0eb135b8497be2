/*
 * FragmentPagerAdapter over a list of fragments, one page per entry in list order.
 * FragmentPagerAdapter keeps the fragments it has added and reuses them by tag, so it calls
 * getItem only when a page's fragment is not yet in the FragmentManager.
 */
package com.briratec.itmonewyear.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标题栏切换页的Fragment适配器
 */
public class RecPagersAdapter extends FragmentPagerAdapter {

	private Context context;
	private List<Fragment> list;

	public RecPagersAdapter(Context context, FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.context = context;
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
