/*
 * Pairs tab fragments with their titles for a fragment pager. addFragment appends to two parallel
 * lists, so an index always gives a fragment and its title together. findFragment asks the
 * fragment manager for the fragment stored under the tag built from the container id and the item
 * id, returning null if none has that tag.
 */
package com.oblevio.android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends BaseFragmentPagerAdapter {

    /**
     * Kept the same length as titles, because addFragment is the only place either list grows.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        this.mFragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    public Fragment findFragment(ViewGroup container, int position) {
        String name = makeFragmentName(container.getId(), getItemId(position));
        return mFragmentManager.findFragmentByTag(name);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
