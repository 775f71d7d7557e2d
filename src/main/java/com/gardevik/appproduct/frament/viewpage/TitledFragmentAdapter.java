/*
 * Serves a fixed list of fragments, and a list of titles matched to them by position, to a
 * ViewPager.
 */
package com.gardevik.appproduct.frament.viewpage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class TitledFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Kept by reference; titles must be at least as long as fragments, because getPageTitle
     * indexes it with the same positions.
     */
    private List<Fragment> fragments;
    private List<String> titles;

    public TitledFragmentAdapter(FragmentManager fm
            , List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Does not call the superclass, so a fragment paged out of range is not detached and keeps its
     * view.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
