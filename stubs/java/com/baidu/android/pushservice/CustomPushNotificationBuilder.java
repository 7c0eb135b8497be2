package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for Baidu push's notification builder (see PushManager): it holds the layout, the
 * view ids and the flags that a notification would be built from.
 */
public class CustomPushNotificationBuilder {

	private final int layoutId;
	private final int iconId;
	private final int titleId;
	private final int textId;
	private int flags;
	private int defaults;
	private int statusbarIcon;
	private int layoutDrawable;

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
		this.layoutId = layoutId;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public void setNotificationFlags(int flags) {
		this.flags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		this.defaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		this.statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		this.layoutDrawable = drawable;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public int[] getViewIds() {
		return new int[] { iconId, titleId, textId };
	}
}
