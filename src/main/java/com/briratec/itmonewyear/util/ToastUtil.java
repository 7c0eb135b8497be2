/*
 * Shows toasts, either with the app's custom layout and a chosen length or with the platform's
 * default look for a short time.
 */
package com.briratec.itmonewyear.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briratec.itmonewyear.R;

/**
 * Toast工具类
 */
public class ToastUtil {

	/**
	 * 自定义样式的Toast
	 * 
	 * @param isLong true为长时间显示
	 */
	public static void newToast(Context context, String text, boolean isLong) {
		// Inflated without a parent because the Toast holds the view itself; the layout must
		// contain a text view with id tv_text.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		TextView tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
