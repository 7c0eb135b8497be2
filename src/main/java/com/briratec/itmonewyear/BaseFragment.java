/*
 * Base for the app's fragments: each registers with ActivityManager between onCreate and onDestroy
 * so broadcasts reach onBoardCast, and it offers empty IResponse hooks for subclasses to override.
 * Progress dialogs belong to the host activity, and a fragment can only close them.
 */
package com.briratec.itmonewyear;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briratec.itmonewyear.interfaces.IResponse;

/**
 * Fragment基类：注册到ActivityManager以接收全局广播；doInitFindView/doInitData由子类自己调用。
 */
public class BaseFragment extends Fragment implements IResponse {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().add(this);
	}

	@Override
	public void onDestroy() {
		ActivityManager.getInstance().remove(this);
		super.onDestroy();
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
	 * 关闭宿主Activity的进度对话框
	 */
	protected void closeProgressDialog() {
		// Does nothing when the fragment is detached (getActivity is null) or when the host is not
		// a BaseActivity.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).closeProgressDialog();
		}
	}
}
