/*
 * Scrolling tab bar bound to a ViewPager. setViewPager builds one TextView tab per adapter page,
 * and the inner PageListener follows page events to slide an indicator under the tabs and scroll
 * the current tab into view. PageListener and onDraw share currentPosition and
 * currentPositionOffset, which place the indicator between two tabs during a swipe, and
 * selectedPosition, which picks the tab drawn in the selected text colour. After the strip updates
 * itself, each page event goes on to the optional delegate. Setters that change tab layout or text
 * restyle all tabs; the others only redraw.
 */
package com.briratec.itmonewyear.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标签，选中标签下画指示条
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * Gets every page event after the strip has handled it; null means none.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;
	private final PageListener pageListener = new PageListener();

	/**
	 * The left page of the pair shown during a swipe; it can differ from selectedPosition until
	 * onPageSelected runs.
	 */
	private int currentPosition = 0;
	/**
	 * The fraction from 0 to 1 of the way from currentPosition toward the next tab.
	 */
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;

	private Paint rectPaint;
	private Paint dividerPaint;

	private boolean shouldExpand = false;
	/**
	 * Colours are ARGB; the indicator and both text colours start as the same opaque grey, and the
	 * underline and divider as translucent black.
	 */
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = 0xFF666666;
	private int tabBackgroundResId = 0;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab container to at least the strip's width, which the weighted tabs need
		// when shouldExpand is set.
		setFillViewport(true);
		// Lets onDraw run so the indicator, underline and dividers are painted.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		float density = getResources().getDisplayMetrics().density;
		// Sizes are in dp times density; at density 2 the indicator is 16px and the tab padding
		// 48px.
		indicatorHeight = (int) (8 * density);
		underlineHeight = (int) (2 * density);
		dividerPadding = (int) (12 * density);
		tabPadding = (int) (24 * density);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(1 * density);
	}

	/**
	 * The pager must already have an adapter, since its count and page titles are read at once.
	 * The tabs reflect the adapter as it is at this call.
	 */
	public void setViewPager(ViewPager pager, int position) {
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			addTab(i, pager.getAdapter().getPageTitle(i));
		}
		// Clearing the offset puts the indicator exactly under the chosen tab until the next
		// scroll event.
		currentPosition = selectedPosition = position;
		currentPositionOffset = 0f;
		// If the page changes, the pager reports it to pageListener, which sets the same positions
		// again.
		pager.setCurrentItem(position);
		// Needed after the tabs are added, since addTab gives them no layout params, padding, size
		// or colour.
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click only moves the pager; the colours and indicator follow through
				// pageListener.
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Width 0 with weight 1 splits the container width equally among the tabs; otherwise
			// each tab is as wide as its text plus padding.
			tab.setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			// A resource id of 0 clears the background.
			tab.setBackgroundResource(tabBackgroundResId);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			// Only the selectedPosition tab gets the selected colour; with both colours at their
			// equal defaults, no difference shows until a setter changes one.
			tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
		}
		invalidate();
	}

	private void scrollToChild(int position, int offset) {
		View child = tabsContainer.getChildAt(position);
		if (child != null) {
			// Puts the tab's left edge plus the offset at the strip's left edge;
			// HorizontalScrollView clamps the position to its scroll range.
			scrollTo(child.getLeft() + offset, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		// Without tabs the current tab lookup below would find no child.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// 选中标签下的指示条，翻页时在两个标签间过渡
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Example: at offset 0.25, with the current tab at 0–100 and the next at 100–300, the
		// indicator spans 25–150. On the last tab there is no next one, so the bar stays put.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		// The underline is drawn after the indicator, so it covers the indicator's bottom
		// underlineHeight pixels.
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 底线
		rectPaint.setColor(underlineColor);
		// The container's width, not the strip's, so the underline runs under every tab even when
		// they are scrolled out of view.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 分割线
		dividerPaint.setColor(dividerColor);
		// A divider sits on the right edge of each tab except the last, inset by dividerPadding at
		// the top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Scrolling by the same fraction of the tab's width makes the strip move in step
				// with the finger.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the pager settles, this drops any partial offset so the current item's tab
				// is at the left edge.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Both positions and the offset are set before restyling, so the text colour and the
			// indicator agree on one tab.
			selectedPosition = position;
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void setShouldExpand(boolean shouldExpand) {
		// Changes tab widths, so every tab gets new layout params rather than just a redraw.
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	/**
	 * The value is in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled again.
	 */
	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setSelectedTextColor(int textColor) {
		this.selectedTabTextColor = textColor;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		// Unlike the selected colour setter, this takes a colour resource id and resolves it here.
		this.tabTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	/** 0表示没有背景 */
	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}
}
