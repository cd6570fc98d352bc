/*
 * Shows a fixed list of ready-made views as ViewPager pages, adding each view to the container
 * when requested and removing it when the pager drops it.
 */
package com.dalrivio.publik.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * ViewPager适配器
 */
public class MyViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public MyViewPagerAdapter(List<View> views) {
        this.views = views;
    }  //构造方法，参数是页卡

    @Override
    public int getCount() {
        // A null list yields zero pages rather than a NullPointerException.
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //滑动过程中，实际存在的页面视图
        container.addView(views.get(position));
        // The view itself is the page key, which isViewFromObject matches by identity.
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
