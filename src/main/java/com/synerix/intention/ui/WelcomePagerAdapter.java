/*
 * Supplies a ViewPager with a fixed list of prebuilt views and titles; each view is its own page
 * key, added to the pager when instantiated and removed when destroyed.
 */
package com.synerix.intention.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * 引导页的适配器
 */
public class WelcomePagerAdapter extends PagerAdapter {
	private ArrayList<View> views;
	private ArrayList<String> titles;

	public WelcomePagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The page count comes from views alone, so titles needs at least as many entries or this
		// throws.
		return titles.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}
}
