/*
 * Pager adapter over a fixed array of views, page i being views[i]; the page object is the view
 * itself, so isViewFromObject compares by identity and instantiateItem and destroyItem only add or
 * remove that view.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over a fixed list of views, one page each.
 */
public class RMViewPagerAdapter extends PagerAdapter
{
    View[] mViews = new View[0];

    public void addAllViews(View[] views)
    {
        mViews = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        container.addView(mViews[position]);
        return mViews[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
}
