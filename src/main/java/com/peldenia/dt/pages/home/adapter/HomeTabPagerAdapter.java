/*
 * Pager adapter that makes one page for each child of a root category.
 */
package com.peldenia.dt.pages.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.peldenia.dt.entities.live.LiveVideoCategory;
import com.peldenia.dt.pages.home.HomeLiveVideoListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习页的标签页：根分类的每个下级分类一页，每页为该分类的直播与视频列表
 */
public class HomeTabPagerAdapter extends FragmentStatePagerAdapter {
    private final List<LiveVideoCategory> data = new ArrayList<>();

    public HomeTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A null root or a null child list leaves zero pages instead of failing.
     */
    public void setData(LiveVideoCategory root) {
        data.clear();
        if (root != null && root.getChildren() != null) {
            data.addAll(root.getChildren());
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so callers see later setData changes.
     */
    public List<LiveVideoCategory> getData() {
        return data;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page fragment is built from the category id alone.
        return HomeLiveVideoListFragment.newInstance(data.get(position).getId());
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
        // new category list never shows old fragments.
        return POSITION_NONE;
    }
}
