/*
 * Adds nothing to ViewPageAdapter and passes the page views straight to the parent constructor.
 */
package com.synerix.intention.n2menu;

import android.view.View;

import com.synerix.intention.discovery.ViewPageAdapter;

import java.util.List;

/**
 * 字幕模板各分类页的适配器
 */
public class SubPagerAdapter extends ViewPageAdapter {
	public SubPagerAdapter(List<View> views) {
		super(views);
	}
}
