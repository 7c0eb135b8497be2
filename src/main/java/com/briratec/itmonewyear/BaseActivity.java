/*
 * Base for the app's activities: each instance registers with ActivityManager in onCreate and
 * unregisters in onDestroy, so it receives onBoardCast calls only while alive. It also owns one
 * lazily created ProgressDialog that subclasses show and close. The dialog is closed before the
 * activity is unregistered and destroyed.
 */
package com.briratec.itmonewyear;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.briratec.itmonewyear.interfaces.IResponse;

/**
 * Activity基类：注册到ActivityManager以接收全局广播；初始化方法由子类在setContentView之后自己调用。
 */
public class BaseActivity extends FragmentActivity implements IResponse {

	/**
	 * Null until the first showProgressDialog, then reused for every later call.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().add(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissed first so no dialog is left showing over a destroyed activity.
		closeProgressDialog();
		ActivityManager.getInstance().remove(this);
		super.onDestroy();
	}

	protected void initView() {
	}

	protected void initData() {
	}

	@Override
	public void doInitFindView() {
	}

	@Override
	public void doInitData() {
	}

	@Override
	public void onBoardCast(int what, Object... params) {
	}

	/**
	 * 显示进度对话框
	 */
	protected void showProgressDialog(String msg) {
		// Repeated calls only change the message text, and show is skipped while the dialog is
		// already visible.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(msg);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * 关闭进度对话框
	 */
	protected void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
