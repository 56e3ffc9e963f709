/*
 * A pager adapter over a caller-supplied list of fragments, with optional titles resolved through
 * ResourceUtils.getText. Every constructor ends up in the FragmentManager, fragments, titles form.
 */
package com.syrovia.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class FragmentListAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    /**
     * Stored as given, without copying; getCount reads its current size on every call.
     */
    public final List<Fragment> fragments;
    public final List<Object> titles;

    public FragmentListAdapter(androidx.fragment.app.FragmentActivity host, List<Fragment> fragments) {
        this(host, fragments, null);
    }

    public FragmentListAdapter(androidx.fragment.app.FragmentActivity host, List<Fragment> fragments, List<Object> titles) {
        this(host.getSupportFragmentManager(), fragments, titles);
    }

    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, fragments, null);
    }

    @SuppressWarnings("deprecation")
    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments, List<Object> titles) {
        super(fm, 0);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // E.g. 3 fragments with 2 titles leave page 2 without a title (null), as does a null
        // titles list.
        return titles != null && position < titles.size() ? ResourceUtils.getText(titles.get(position)) : null;
    }
}
