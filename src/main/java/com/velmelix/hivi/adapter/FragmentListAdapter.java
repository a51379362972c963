/*
 * Pager adapter that serves the fragments of a given list by position. The page count and order
 * follow the list's size and order.
 */
package com.velmelix.hivi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velmelix.hivi.base.BaseFragment;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<BaseFragment> list) {
        super(fm);
        this.fragments=list;
    }

    
    @Override
    public int getCount() {
        return fragments.isEmpty()? 0:fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for positions whose fragment isn't already in the
        // FragmentManager, so reordering the list does not replace pages already created.
        return fragments.get(position);
    }
}
