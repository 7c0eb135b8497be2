/*
 * Shows a swipeable pager of game images from the string list passed in the launching Intent,
 * opening at the passed index; doInitFindView has to run before doInitData because doInitData
 * attaches the adapter to the pager that doInitFindView looks up.
 */
package com.briratec.itmonewyear.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.BaseActivity;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.adapter.GameDetailsImagePagerAdapter;

import java.util.List;

public class GameDetailsImageActivity extends BaseActivity {

	public static final String SELECTED = "selected";

	public static final String IMAGE_LIST = "image_list";
	private ViewPager vp_game_image;
	private GameDetailsImagePagerAdapter pagerAdapter;
	private List<String> imageList;
	private int selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_details_image);
		doInitFindView();
		doInitData();
	}

	@Override
	public void doInitFindView() {
		vp_game_image = (ViewPager) findViewById(R.id.vp_game_image);
	}

	@Override
	public void doInitData() {
		Intent intent = getIntent();
		// If the caller leaves out the index extra, the pager opens on the first image, index 0.
		selected = intent.getIntExtra(SELECTED, 0);
		imageList = intent.getStringArrayListExtra(IMAGE_LIST);
		pagerAdapter = new GameDetailsImagePagerAdapter(this, imageList);
		vp_game_image.setAdapter(pagerAdapter);
		// The current item is set after the adapter is attached, so the pager already holds pages
		// to select from.
		vp_game_image.setCurrentItem(selected);
	}

	@Override
	public void onBoardCast(int what, Object... params) {

	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
