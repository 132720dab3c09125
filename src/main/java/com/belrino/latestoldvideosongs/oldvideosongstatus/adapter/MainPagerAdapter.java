/*
 * Supplies the tab pages of a pager. The first two pages are video lists for the "oldvideos" and
 * "special" categories, and every later page is a downloads page. The page count and the titles
 * both come from MainActivity.tabTitles, so the two stay in step.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.MainActivity;
import com.belrino.latestoldvideosongs.oldvideosongstatus.fragments.DownloadsFragment;
import com.belrino.latestoldvideosongs.oldvideosongstatus.fragments.VideoListFragment;

public class MainPagerAdapter extends FragmentPagerAdapter
{
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public int getCount()
    {
        return MainActivity.tabTitles.size();
    }


    @Override
    public Fragment getItem(int position)
    {

        // Every position past 1 maps to DownloadsFragment, so with three titles position 2 shows
        // downloads. Each fragment also receives its own position.
        if (position==0)
            return VideoListFragment.newInstance("oldvideos", position);
        else if (position==1)
            return VideoListFragment.newInstance("special", position);
        else
            return DownloadsFragment.newInstance("Downloads",position);

    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return MainActivity.tabTitles.get(position);
    }

    @Override
    public float getPageWidth(int position)
    {
        return super.getPageWidth(position);
    }
}
