/*
 * Shows or hides two edge shadow views after each scroll of a horizontal strip. The left one hides
 * at scroll position 0, the right one at the end of the range, and both hide when the content fits
 * beside the "more" view. setParam must run first; until it supplies an activity and a content
 * view, the override only scrolls.
 */
package com.briratec.itmonewyear.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动栏：滚动时显示/隐藏左右的阴影（可为null）
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private Activity activity;
	private int mScreenWidth;
	private View ll_content;
	private View leftImage, rightImage;
	private View ll_more;
	private View rl_column;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(Activity activity, int screenWidth, View content,
			View left, View right, View more, View column) {
		this.activity = activity;
		this.mScreenWidth = screenWidth;
		ll_content = content;
		leftImage = left;
		rightImage = right;
		ll_more = more;
		rl_column = column;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (activity == null || ll_content == null) {
			return;
		}
		int more = ll_more != null ? ll_more.getMeasuredWidth() : 0;
		// Example: a screen width of 720 and a 120-wide more view leave 600, so content up to 600
		// wide needs no shadow at any scroll position.
		boolean fits = ll_content.getWidth() <= mScreenWidth - more;
		if (leftImage != null) {
			leftImage.setVisibility(fits || l == 0 ? View.GONE : View.VISIBLE);
		}
		if (rightImage != null) {
			// The end of the range is the content width minus the column view's width, or minus
			// this view's own width when there is no column view. With content 1000 and column
			// 600, the right shadow hides from l = 400 on.
			int maxScroll = rl_column != null ? ll_content.getWidth() - rl_column.getWidth() : ll_content.getWidth() - getWidth();
			rightImage.setVisibility(fits || l >= maxScroll ? View.GONE : View.VISIBLE);
		}
	}
}
