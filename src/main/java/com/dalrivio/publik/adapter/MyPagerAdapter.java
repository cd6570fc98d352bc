/*
 * Supplies a ViewPager with pages built from a list of fragments, pairing each position with a
 * title from a parallel array.
 */
package com.dalrivio.publik.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager适配类
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    private String[] titles;

    public MyPagerAdapter(FragmentManager fm, String[] titles, ArrayList<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Page count comes from titles, so fragments needs at least as many entries; with 3 titles
        // and 2 fragments, getItem(2) throws IndexOutOfBoundsException.
        return titles.length;
    }
}
