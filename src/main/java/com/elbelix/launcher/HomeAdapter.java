/*
 * Serves a ready-made list of views as ViewPager pages. setData replaces the list and tells the
 * pager to refresh, instantiateItem attaches the view at a position and returns that view as the
 * page key, and destroyItem detaches it again.
 */
package com.elbelix.launcher;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends PagerAdapter {

    private List<View> pageList = new ArrayList<>();

    public void setData(List<View> list) {
        pageList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so comparing references is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
