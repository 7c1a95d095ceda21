/*
 * Message box with two tab labels over a ViewPager that holds two FragmentUserRead pages, unread
 * and read, told apart by their IsRead argument. Tapping a tab moves the pager, and a page change
 * recolours the tabs, so both paths end in setTabSelected.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AppInfo;

/**
 * 我的消息：未读 / 已读 两页，每页一个 FragmentUserRead（参数 IsRead）
 */
public class ActivityUserInBox extends BaseActivity {

	private ViewPager vPager;
	private TextView[] tabs = new TextView[2];
	private FragmentUserRead[] fragments = new FragmentUserRead[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_inbox);
		setTitle();
		tvTitle.setText("我的消息");
		btnRight.setVisibility(View.GONE);

		tabs[0] = (TextView) findViewById(R.id.tvUnRead);
		tabs[1] = (TextView) findViewById(R.id.tvRead);
		tabs[0].setOnClickListener(this);
		tabs[1].setOnClickListener(this);
		// Index i of this array matches tab i and page i, so unread is page 0 and read is page 1.
		int[] readStatus = { AppInfo.IsUnRead, AppInfo.IsRead };
		for (int i = 0; i < 2; i++) {
			Bundle args = new Bundle();
			args.putInt("IsRead", readStatus[i]);
			fragments[i] = new FragmentUserRead();
			fragments[i].setArguments(args);
		}

		vPager = (ViewPager) findViewById(R.id.vPager);
		// FragmentPagerAdapter keeps fragments it has created in the fragment manager, and calls
		// getItem only for pages it has not created yet.
		vPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTabSelected(position);
			}
		});
		// Called once so the unread tab starts highlighted, since no page-change event fires for
		// the initial page.
		setTabSelected(0);
	}

	private void setTabSelected(int index) {
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab takes the top bar colour; the other tab is black.
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.topBar_bg_color : R.color.black));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.tvUnRead:
			vPager.setCurrentItem(0);
			break;
		case R.id.tvRead:
			vPager.setCurrentItem(1);
			break;
		}
	}
}
