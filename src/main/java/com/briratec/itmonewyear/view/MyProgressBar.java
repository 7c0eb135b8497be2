/*
 * Horizontal progress bar that draws a text label centred on top of the bar after the bar itself.
 * The label starts empty, and setText redraws.
 */
package com.briratec.itmonewyear.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 横向进度条，文字画在中间
 */
public class MyProgressBar extends ProgressBar {

	private String text = "";
	private Paint mPaint;

	public MyProgressBar(Context context, AttributeSet attrs) {
		// The third argument is the style attribute, so the bar is horizontal without a style in
		// the layout.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	public void setText(String text) {
		// Null becomes empty so onDraw's bounds and length calls have a string.
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void setText(int resId) {
		setText(getContext().getString(resId));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// The text bounds are relative to the baseline origin, so subtracting left and top centres
		// the box. With a height of 40, a bounds height of 24 and a top of -20, y = 8 + 20 = 28
		// for the baseline.
		float x = (getWidth() - rect.width()) / 2f - rect.left;
		float y = (getHeight() - rect.height()) / 2f - rect.top;
		canvas.drawText(text, x, y, mPaint);
	}
}
