/*
 * Serves pages from a list of fragments: getItem returns the listed instance for a position, and
 * getCount returns the list size. FragmentPagerAdapter keeps created fragments in the manager, so
 * getItem is asked again only for a position whose fragment is not already there.
 */
package com.synerix.intention.n2main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页各个列表页的适配器
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
