package com.oblevio.android.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A FragmentPagerAdapter that lets subclasses find the fragments it added.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    protected final FragmentManager mFragmentManager;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    /**
     * The tag FragmentPagerAdapter gives the fragment of an item in the pager with this view id.
     */
    public static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
