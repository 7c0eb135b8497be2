/*
 * Adds press feedback to a view: it darkens on touch down and is restored on up or cancel.
 */
package com.briratec.itmonewyear.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 触摸效果工具类
 */
public class AnimationUtils {

	/**
	 * 按下时变暗，抬起或取消时恢复；不消费事件，点击照常触发
	 */
	public static void addTouchDark(View view) {
		// Replaces any touch listener already set on the view, since a View holds only one.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setDark(v, true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					setDark(v, false);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so click and long-click handling
				// still run.
				return false;
			}
		});
	}

	private static void setDark(View v, boolean dark) {
		// Image views get a gray multiply filter so the picture darkens; any other view is faded
		// to 60% alpha instead.
		if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			if (dark) {
				iv.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			} else {
				iv.clearColorFilter();
			}
		} else {
			v.setAlpha(dark ? 0.6f : 1.0f);
		}
	}
}
