/*
 * Switches the pages of a tab bar inside one container. selectTab detaches the current page's
 * fragment and either adds the chosen tab's fragment under its tag or reattaches it, all in one
 * transaction. Tabs must be registered with addTabItem before they can be selected. The controller
 * tracks the current item itself rather than asking the FragmentManager.
 */
package com.valtaren.valtaren.ui.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valtaren.valtaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面底部标签的页面切换：每个标签的Fragment以标签名为tag放进R.id.layout_contain，
 * 选中的页面attach，其余detach，所以容器里找到的Fragment就是当前页面。
 */
public class TabItemController {

	private FragmentManager mFragmentManager;
	private List<TabItem> mTabItems = new ArrayList<TabItem>();
	private TabItem mCurrentItem;
	private String mSelectedTag;

	public TabItemController(FragmentManager fragmentManager) {
		mFragmentManager = fragmentManager;
	}

	/**
	 * 加入标签；同名标签已存在时替换它，原来的页面从容器中移除，下次选中时重新创建
	 */
	public void addTabItem(TabItem item) {
		for (int i = 0; i < mTabItems.size(); i++) {
			TabItem old = mTabItems.get(i);
			if (old.getTag().equals(item.getTag())) {
				if (old.getFragment() != null) {
					mFragmentManager.beginTransaction().remove(old.getFragment())
							.commitAllowingStateLoss();
				}
				// Clearing the current item makes the next selectTab for this tag add the new
				// fragment instead of returning early, and skips detaching the removed one.
				if (old == mCurrentItem) {
					mCurrentItem = null;
				}
				mTabItems.set(i, item);
				return;
			}
		}
		mTabItems.add(item);
	}

	/**
	 * 显示标签名为tag的页面
	 */
	public void selectTab(String tag) {
		TabItem item = null;
		for (TabItem tabItem : mTabItems) {
			if (tabItem.getTag().equals(tag)) {
				item = tabItem;
				break;
			}
		}
		if (item == null) {
			return;
		}
		// The tag is recorded even when the tab is already showing, while an unknown tag changes
		// nothing.
		mSelectedTag = tag;
		if (item == mCurrentItem) {
			return;
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (mCurrentItem != null && mCurrentItem.getFragment() != null) {
			ft.detach(mCurrentItem.getFragment());
		}
		if (item.getFragment() == null) {
			ft.add(R.id.layout_contain, item.createFragment(), tag);
		} else {
			ft.attach(item.getFragment());
		}
		mCurrentItem = item;
		// Allowing state loss lets a switch happen after the activity has saved its state, at the
		// risk of the change being lost on restore.
		ft.commitAllowingStateLoss();
	}

	public String getSelectedTag() {
		return mSelectedTag;
	}

	public FragmentManager getmFragmentManager() {
		return mFragmentManager;
	}
}
