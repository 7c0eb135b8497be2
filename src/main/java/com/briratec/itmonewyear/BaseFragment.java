package com.briratec.itmonewyear;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briratec.itmonewyear.interfaces.IResponse;

/**
 * Fragment基类：注册到ActivityManager以接收全局广播；doInitFindView/doInitData由子类自己调用。
 */
public class BaseFragment extends Fragment implements IResponse {

	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().add(this);
	}

	@Override
	public void onDestroy() {
		closeProgressDialog();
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
	 * 显示进度对话框
	 */
	protected void showProgressDialog(String msg) {
		if (getActivity() == null) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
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
