/*
 * The pages are whatever views a caller puts in the public views list, in order. instantiateItem
 * attaches the view itself and returns it as the page key, which isViewFromObject compares by
 * identity.
 */
package com.garrezo.vpn.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages in the order premium, free; their titles name the tabs.
 */
public class ServerViewPagerAdapter extends PagerAdapter {
    private static final String[] TITLES = {"PREMIUM", "FREE"};
    /**
     * getCount follows this list's size, and page titles follow TITLES by the same index.
     */
    public List<View> views = new ArrayList<>();

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages beyond the two titles get no title.
        return position < TITLES.length ? TITLES[position] : null;
    }
}
