/*
 * Supplies the pager with one ViewIssueFragment per image name, passing along the context as the
 * page callback. Reporting POSITION_NONE for every item makes each notifyDataSetChanged discard
 * and recreate all pages rather than reuse them.
 */
package com.pelnomex.devotionalv2.calendar;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * One fragment per entry of imageNames; the array length is the page count.
 */
public class ViewIssueAdapter extends FragmentStatePagerAdapter {
    String[] imageNames;
    Context context;
    ViewPagerInterface viewPagerInterface = null;
    String issueFolderPath;

    public ViewIssueAdapter(FragmentManager fm, Context context, String[] imageNames) {
        super(fm);
        this.imageNames = imageNames;
        this.context = context;
        // The context must implement ViewPagerInterface, or this cast throws ClassCastException
        // when the adapter is built.
        viewPagerInterface = (ViewPagerInterface) context;
    }

    @Override
    public Fragment getItem(int position) {
        return ViewIssueFragment.newInstance(context, viewPagerInterface, imageNames[position]);
    }

    @Override
    public int getCount() {
        return imageNames.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so a data refresh rebuilds all fragments, for example
        // after imageNames is replaced.
        return POSITION_NONE;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

    }
}
