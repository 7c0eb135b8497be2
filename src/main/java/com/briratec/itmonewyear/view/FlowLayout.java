/*
 * Places children left to right in rows and starts a new row when the next child would overrun the
 * width inside the padding. Items are 8dp apart and rows 6dp apart. onMeasure and onLayout run the
 * same wrapping walk, so a change to the break rule in one must be made in the other, or children
 * land outside the measured area.
 */
package com.briratec.itmonewyear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排列，放不下就换行
 */
public class FlowLayout extends ViewGroup {

	private int horizontalSpacing;
	private int verticalSpacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		horizontalSpacing = (int) (8 * density);
		verticalSpacing = (int) (6 * density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// UNSPECIFIED gives no limit, so every child stays on the first row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 test lets a child wider than the row sit alone on its own row instead of
			// leaving an empty row above it. At density 1 with maxWidth 300, children 200 and 150
			// wrap, since 208 + 150 > 300.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			// Spacing is added only after a child, so the trailing gap of a row is not counted in
			// the width.
			usedWidth = Math.max(usedWidth, x + w);
			x += w + horizontalSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: usedWidth + getPaddingLeft() + getPaddingRight();
		// y is the top of the last row, so the height adds only that row's tallest child, with no
		// spacing below it.
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The row width comes from the final bounds, which equal the measured width when the spec
		// was EXACTLY.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y,
					getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + horizontalSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
