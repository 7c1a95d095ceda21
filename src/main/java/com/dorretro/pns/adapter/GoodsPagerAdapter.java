/*
 * Feeds a ViewPager from two parallel arrays: fragments[i] is page i and titles[i] is its tab
 * label. Both must have the same length, because the count comes from fragments alone.
 */
package com.dorretro.pns.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 商品页下方的分页：商品详情、资质认证，标题与TabLayout的标签一致
 */
public class GoodsPagerAdapter extends FragmentPagerAdapter {

	private String[] titles;
	private Fragment[] fragments;

	public GoodsPagerAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
