/*
 * Hosts a ViewPager with two child fragments, JokeFragment at page 0 and TestFragment at page 1,
 * created once in onCreate and given to RecPagersAdapter with the child fragment manager. Two
 * title tabs select the pages. A tap styles the tapped tab as selected and the other as
 * unselected, then moves the pager. A swipe reaches pageListener, which restyles the tabs through
 * selectTab so they match the visible page.
 */
package com.briratec.itmonewyear.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.BaseFragment;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.adapter.RecPagersAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecreationFragment extends BaseFragment implements View.OnClickListener {
	public static final String CLICK_REFRESH = "click_refresh";
	private View mRootView;
	
	private TextView tv_recreation1,tv_recreation2;
	
	private ViewPager vp_recreation;
	
	/**
	 * Index in this list is the pager position: 0 for JokeFragment, 1 for TestFragment.
	 */
	private List<Fragment> list;
	
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (null == mRootView) {
			mRootView = inflater.inflate(R.layout.fragment_recreation, null);
		}
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		doInitFindView();
		doInitData();
	}

	private void initData() {
		// Built in onCreate, so the same two child fragments are reused each time the view is set
		// up.
		list = new ArrayList<Fragment>();
		JokeFragment jf = new JokeFragment();
		TestFragment tf = new TestFragment();
		list.add(jf);
		list.add(tf);
	}

	@Override
	public void doInitFindView() {
		tv_recreation1 = (TextView) mRootView.findViewById(R.id.tv_recreation1);
		tv_recreation2 = (TextView) mRootView.findViewById(R.id.tv_recreation2);
		vp_recreation = (ViewPager) mRootView.findViewById(R.id.vp_recreation);
	}

	@Override
	public void doInitData() {
		tv_recreation1.setOnClickListener(this);
		tv_recreation2.setOnClickListener(this);
		// The child fragment manager holds the pages because they are nested inside this fragment.
		vp_recreation.setAdapter(new RecPagersAdapter(getActivity(),getChildFragmentManager(), list));
		// Swipes are routed to pageListener so the tab styles follow the pager.
		vp_recreation.setOnPageChangeListener(pageListener);
	}

	@Override
	public void onBoardCast(int what, Object... params) {
	};
	/**
	 * Created with the fragment but touches vp_recreation only on page selection, after doInitData
	 * has found it.
	 */
	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			vp_recreation.setCurrentItem(position);
			selectTab(position);
		}
	};
	@SuppressLint("NewApi")
	private void setBackground(TextView textView){
		textView.setBackground(getResources().getDrawable(R.drawable.bg_fragment_title_corner2));
		textView.setTextColor(getResources().getColor(R.color.white));
	};
	@SuppressLint("NewApi")
	private void setOtherBackground(TextView textView){
		textView.setBackground(getResources().getDrawable(R.drawable.bg_fragment_title_corner));
		textView.setTextColor(getResources().getColor(R.color.indianred));
	};
	private void selectTab(int position) {
		// Position 0 selects the first tab and any other position selects the second, so exactly
		// one tab is highlighted.
		if (position == 0) {
			setBackground(tv_recreation1);
			setOtherBackground(tv_recreation2);
		} else {
			setBackground(tv_recreation2);
			setOtherBackground(tv_recreation1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_recreation1:
			// The tap styles the tabs first; moving the pager then fires onPageSelected, which
			// applies the same styling again.
			setBackground(tv_recreation1);
			setOtherBackground(tv_recreation2);
			vp_recreation.setCurrentItem(0);
			break;
		case R.id.tv_recreation2:
			setBackground(tv_recreation2);
			setOtherBackground(tv_recreation1);
			vp_recreation.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Statistics tracking is started here and stopped in onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
