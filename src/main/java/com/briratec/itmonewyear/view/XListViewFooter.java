/*
 * Footer row for XListView. It shows a hint text in the normal and ready states and a progress bar
 * while loading. hide and show switch only the inner content, so the row keeps its place in the
 * list but takes no height when hidden.
 */
package com.briratec.itmonewyear.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.itmonewyear.R;

/**
 * XListView的底部：查看更多
 */
public class XListViewFooter extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		// Inflated without a parent, so the layout params are given here, at full width and
		// content height.
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContentView = view.findViewById(R.id.xlistview_footer_content);
		mProgressBar = view.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) view.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * 0 查看更多，1 松开载入更多，2 正在加载
	 */
	public void setState(int state) {
		// Any value other than STATE_LOADING shows the hint; values other than STATE_READY get the
		// normal text.
		if (state == STATE_LOADING) {
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mHintView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	/** 隐藏底部（高度变为0） */
	void hide() {
		// The outer layout stays in the list; only its content is gone.
		mContentView.setVisibility(View.GONE);
	}

	void show() {
		mContentView.setVisibility(View.VISIBLE);
	}
}
