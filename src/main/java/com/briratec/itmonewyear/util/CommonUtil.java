/*
 * Small UI helpers: a device-id shortcut and a centered popup that shows one message and closes
 * when tapped.
 */
package com.briratec.itmonewyear.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briratec.itmonewyear.R;

/**
 * 通用工具类
 */
public class CommonUtil {

	/**
	 * 设备标识，与PreferencesUtil.getUUID()相同
	 */
	public static String getUUID() {
		return PreferencesUtil.getUUID();
	}

	/**
	 * 弹出窗口显示文字，点击窗口关闭
	 * 
	 * @param context
	 * @param anchor 锚点View，未显示时以窗口根View代替
	 * @param text 显示的文字
	 */
	public static void showPopUp(Context context, View anchor, String text) {
		// Inflated with no parent because the PopupWindow supplies the container, sized full width
		// and content height.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_pop, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		tvContent.setText(text);
		// The true argument makes the popup focusable, so it receives key events such as Back.
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is set so that, together with setOutsideTouchable, a touch outside the
		// window can dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		view.findViewById(R.id.pop_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		View parent = anchor;
		// showAtLocation only needs a view attached to a window for its token; if the anchor is
		// not shown and the context is an Activity, its decor view is used, otherwise the anchor
		// is kept.
		if (!anchor.isShown()) {
			if (context instanceof Activity) {
				parent = ((Activity) context).getWindow().getDecorView();
			}
		}
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
