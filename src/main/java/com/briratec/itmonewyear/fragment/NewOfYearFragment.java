/*
 * Hosts a ViewPager holding two child fragments, WishFragment at page 0 and DescriptionFragment at
 * page 1, built once in onCreate and handed to RecPagersAdapter with the child fragment manager.
 * Three title tabs and the pager drive each other. A tab tap styles that tab as selected, the
 * others as unselected, and moves the pager. A swipe reports its page to pageListener, which
 * restyles the tabs through selectTab. The first tab maps to page 0, and both the second and third
 * tabs map to page 1.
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

public class NewOfYearFragment extends BaseFragment implements View.OnClickListener {
    public static final String CLICK_REFRESH = "click_refresh";
    private View mRootView;

    private TextView tv_recreation1, tv_recreation2, tv_recreation3;

    private ViewPager vp_recreation;

    /**
     * The order of this list is the page order: index 0 is WishFragment, index 1
     * DescriptionFragment.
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
            mRootView = inflater.inflate(R.layout.fragment_new_year, null);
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
        // Built in onCreate, so the same child fragment instances are given to the adapter each
        // time the view is set up again.
        list = new ArrayList<Fragment>();
        WishFragment wf = new WishFragment();
        DescriptionFragment df = new DescriptionFragment();
        list.add(wf);
        list.add(df);
    }

    @Override
    public void doInitFindView() {
        tv_recreation1 = (TextView) mRootView.findViewById(R.id.tv_recreation1);
        tv_recreation2 = (TextView) mRootView.findViewById(R.id.tv_recreation2);
        tv_recreation3 = (TextView) mRootView.findViewById(R.id.tv_recreation3);
        vp_recreation = (ViewPager) mRootView.findViewById(R.id.vp_recreation);
    }

    @Override
    public void doInitData() {
        tv_recreation1.setOnClickListener(this);
        tv_recreation2.setOnClickListener(this);
        tv_recreation3.setOnClickListener(this);
        // The child fragment manager is used because the pages are nested inside this fragment.
        vp_recreation.setAdapter(new RecPagersAdapter(getActivity(),getChildFragmentManager(), list));
        // Swipes are reported to pageListener, which keeps the tab styles in step with the visible
        // page.
        vp_recreation.setOnPageChangeListener(pageListener);
    }

    @Override
    public void onBoardCast(int what, Object... params) {
    }

    ;

    /**
     * Created with the fragment, but it reads vp_recreation only when a page is selected, which
     * happens after doInitData has found the pager.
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
            // Restyles the title tabs to match the page the user swiped to.
            selectTab(position);
        }
    };

    @SuppressLint("NewApi")
    private void setBackground(TextView textView) {
        textView.setBackground(getResources().getDrawable(R.drawable.bg_fragment_title_corner2));
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    @SuppressLint("NewApi")
    private void setOtherBackground(TextView textView) {
        textView.setBackground(getResources().getDrawable(R.drawable.bg_fragment_title_corner));
        textView.setTextColor(getResources().getColor(R.color.indianred));
    }

    /**
     * Exactly one tab gets the selected style for each position handled here; positions other than
     * 0, 1 and 2 leave the tabs unchanged.
     */
    private void selectTab(int position) {
        if (position == 0) {
            setBackground(tv_recreation1);
            setOtherBackground(tv_recreation2);
            setOtherBackground(tv_recreation3);
        } else if (position == 1) {
            // Page 1 highlights the third tab, the same styling as tapping tv_recreation3.
            setBackground(tv_recreation3);
            setOtherBackground(tv_recreation1);
            setOtherBackground(tv_recreation2);
        } else if (position == 2) {
            setBackground(tv_recreation3);
            setOtherBackground(tv_recreation1);
            setOtherBackground(tv_recreation2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recreation1:
                // Each tab case styles the tabs before moving the pager; the move also triggers
                // onPageSelected, which restyles through selectTab.
                setBackground(tv_recreation1);
                setOtherBackground(tv_recreation2);
                setOtherBackground(tv_recreation3);
                vp_recreation.setCurrentItem(0);
                break;
            case R.id.tv_recreation2: // 说明
                setBackground(tv_recreation2);
                setOtherBackground(tv_recreation1);
                setOtherBackground(tv_recreation3);
                vp_recreation.setCurrentItem(1);
                break;
            case R.id.tv_recreation3:
                setBackground(tv_recreation3);
                setOtherBackground(tv_recreation1);
                setOtherBackground(tv_recreation2);
                // The third tab also shows page 1, the same page as the second tab.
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
