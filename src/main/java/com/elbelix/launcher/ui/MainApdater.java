/*
 * Pager adapter for the main screen's three tabs, Home, Widgets and Wallpaper, each backed by the
 * shared instance that its fragment class hands out.
 */
package com.elbelix.launcher.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class MainApdater extends FragmentStatePagerAdapter {
    Context mContext;

    public MainApdater(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * Positions 0 to 2 map to the three shared fragments; any other position returns null, and a
     * getCount of 3 keeps other positions from being asked for.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return HomeFragment.getInstance();
        } else if (position == 1) {
            return WidgetsFragment.getInstance();
        } else if (position == 2) {
            return WallpaperFragment.getInstance();
        }
        return null;
    }

    @Override
    public void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Titles follow the same position order as getItem, so tab labels match their fragments.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return "Home";
        } else if (position == 1) {
            return "Widgets";
        } else if (position == 2) {
            return "Wallpaper";
        }
        return null;
    }
}
