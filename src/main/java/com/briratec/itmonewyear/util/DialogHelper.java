/*
 * Short toasts by resource id, and a two-button confirm dialog that reports the choice through
 * IDialog.onBoardCast.
 */
package com.briratec.itmonewyear.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.interfaces.IDialog;

/**
 * 对话框工具类
 */
public class DialogHelper {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提示对话框：确定回调1，取消回调0
	 */
	public static void showTipDialog(Context context, String msg, final IDialog dialog) {
		// No cancel listener is set, so cancelling the dialog, such as with Back, calls neither
		// button listener and the caller receives no callback at all.
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
								dialog.onBoardCast(1);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
								dialog.onBoardCast(0);
							}
						}).show();
	}
}
