/*
 * ListView with a pull-down header that calls onRefresh and a footer that calls onLoadMore on a
 * tap or when scrolling stops at the last row. onTouchEvent drives the header's height: moves at
 * the top grow it at a damped rate, and on release it either locks at the 60dp threshold and
 * refreshes or collapses. mPullRefreshing and mPullLoading block repeated callbacks until the
 * owner calls stopRefresh and stopLoadMore. Refresh is on by default; loading stays off until
 * setPullLoadEnable(true).
 */
package com.briratec.itmonewyear.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratec.itmonewyear.R;

/**
 * 下拉刷新、上拉（点击）加载更多的列表
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_REFRESHING = 2;
	/** 拉动的阻尼 */
	private final static float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListViewListener;

	// 头部
	private View mHeaderView;
	/** 头部内容，高度即下拉露出的高度 */
	private View mHeaderContent;
	private View mHeaderArrow, mHeaderProgressBar;
	private TextView mHeaderHintView, mHeaderTimeView;
	/**
	 * The threshold in pixels: a release above it starts a refresh, and during the refresh the
	 * header is held at this height.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	/**
	 * -1 means no touch point is recorded; a release sets it back to -1.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// At density 2 this is 120px.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		// The header row stays in the list with its content at height 0, so nothing shows until a
		// pull.
		setHeaderHeight(0);
		// 头部和底部不可选，onItemClick里会把item强转
		addHeaderView(mHeaderView, null, false);

		mFooterView = new XListViewFooter(context);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		mFooterView.hide();
		// Registered on super; a later setOnScrollListener call on this list replaces it, and
		// loading when scrolling stops at the bottom no longer happens.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// This forgets any load in progress; the footer goes back to its normal hint when shown.
		mPullLoading = false;
		if (enable) {
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		} else {
			mFooterView.hide();
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public XListViewFooter getFooterView() {
		return mFooterView;
	}

	/** 停止刷新，并记下刷新时间 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			// The time is written only when a refresh was running, so a second stopRefresh keeps
			// the first time.
			mHeaderTimeView.setText(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()));
		}
		stopRefreshAnimation();
	}

	/** 只收起头部 */
	public void stopRefreshAnimation() {
		mPullRefreshing = false;
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		// A stopLoadMore with no load running leaves the footer as it is.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// Returning early when disabled or already loading keeps a footer tap and a scroll to the
		// end from calling onLoadMore twice.
		if (!mEnablePullLoad || mPullLoading)
			return;
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		// Reads the layout params rather than the measured height, so it sees the last
		// setHeaderHeight value before any layout pass.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamping at 0 matters because negative heights in LayoutParams mean MATCH_PARENT (-1) or
		// WRAP_CONTENT (-2).
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderHintView.setText(state == STATE_REFRESHING ? R.string.xlistview_header_hint_loading
				: state == STATE_READY ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move arriving with no recorded point starts from its own position, so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only at the top and while not refreshing. A visible header also takes upward moves,
			// so pushing up shrinks the header before the list scrolls.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
				// Example at density 2: a header at 110 plus a 36px move grows by 20 to 130, which
				// is over 120, so it shows the ready state.
				setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the header row at the top while its height changes.
				setSelection(0);
				// Consuming the move stops the list from scrolling by the same amount.
				return true;
			}
			break;
		default:
			// 松手：够高就刷新，否则收起
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					// The header stays at the threshold height until stopRefresh or
					// stopRefreshAnimation collapses it.
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Down, release and moves that are not pulls reach the list, so normal scrolling and item
		// clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
