/*
 * Gives a ViewPager a single page, a DetailFragment built from the GameDetailModel passed in, and
 * takes the page title from the titles array by index.
 */
package com.briratec.itmonewyear.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.briratec.itmonewyear.fragment.DetailFragment;
import com.briratec.itmonewyear.model.GameDetailModel;

public class GameDetailAdapter extends FragmentPagerAdapter{
    private String[] titles;
    private FragmentManager fm;
    private GameDetailModel gameModel;

    public GameDetailAdapter(FragmentManager fm, String[] titles,GameDetailModel gameModel) {
        super(fm);
        this.fm = fm;
        this.titles = titles;
        this.gameModel = gameModel;

    }
    

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        // Only index 0 produces a fragment and any other index returns null, but getCount of 1
        // means the pager asks only for index 0.
        switch (i) {
            case 0:
                fragment = DetailFragment.newInstance(gameModel);
                break;

        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must have at least one element, because position 0 is always requested.
        return titles[position];
    }

    @Override
    public int getCount() {
        return 1;
    }

}
