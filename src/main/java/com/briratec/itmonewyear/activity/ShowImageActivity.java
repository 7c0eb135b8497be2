/*
 * Full-screen viewer that shows the drawable resource id passed as the int extra "image" and
 * finishes when the image is tapped.
 */
package com.briratec.itmonewyear.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.briratec.itmonewyear.BaseActivity;
import com.briratec.itmonewyear.R;

/**
 * 全屏显示extra "image"给出的图片资源，点击关闭
 */
public class ShowImageActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features and flags must be set before setContentView; requestWindowFeature throws
		// if it is called after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_imgae);
		doInitFindView();
		doInitData();
	}

	@Override
	public void doInitFindView() {
		iv_image = (ImageView) findViewById(R.id.iv_cover);
		iv_image.setOnClickListener(this);
	}

	@Override
	public void doInitData() {
		// Without the extra the resource id defaults to 0.
		iv_image.setImageResource(getIntent().getIntExtra("image", 0));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
