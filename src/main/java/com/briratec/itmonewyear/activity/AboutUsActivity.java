/*
 * Shows the about-us screen with the app name and the installed version name read from the package
 * manager, plus a title-bar back area that finishes the activity. Views are bound in
 * doInitFindView before doInitData fills them, and onCreate calls them in that order.
 */
package com.briratec.itmonewyear.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.itmonewyear.BaseActivity;
import com.briratec.itmonewyear.R;

/**
 * 关于我们：应用名称和版本
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_title_bar_left;
	private TextView tv_title_bar_center;
	private TextView tv_name;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// Must follow setContentView, because findViewById searches the inflated layout, and
		// doInitData uses the fields set here.
		doInitFindView();
		doInitData();
	}

	@Override
	public void doInitFindView() {
		ll_title_bar_left = (LinearLayout) findViewById(R.id.ll_title_bar_left);
		tv_title_bar_center = (TextView) findViewById(R.id.tv_title_bar_center);
		tv_name = (TextView) findViewById(R.id.tv_name);
		// The version text goes into the view with id tv_text.
		tv_version = (TextView) findViewById(R.id.tv_text);
		ll_title_bar_left.setOnClickListener(this);
	}

	@Override
	public void doInitData() {
		tv_title_bar_center.setText(R.string.about_us);
		tv_name.setText(R.string.app_name);
		try {
			// Flags 0 ask for basic package info only. The shown text is the app_verison string
			// followed directly by the version name.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tv_version.setText(getString(R.string.app_verison) + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_left:
			finish();
			break;
		}
	}
}
