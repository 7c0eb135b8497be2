/*
 * Title bar that inflates its layout into itself and hides the right part when the
 * rightContentVisible attribute is false; the attribute defaults to true.
 */
package com.briratec.itmonewyear.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.briratec.itmonewyear.R;

/**
 * 标题栏：左边返回，中间标题，右边点赞（rightContentVisible为false时不显示）
 */
public class TitleBar extends RelativeLayout {

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this RelativeLayout makes the inflated views its children, so the lookup
		// below can find the right part.
		LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		if (!a.getBoolean(R.styleable.TitleBar_rightContentVisible, true)) {
			findViewById(R.id.ll_title_bar_right).setVisibility(GONE);
		}
		// The attribute array must be recycled once it has been read.
		a.recycle();
	}
}
