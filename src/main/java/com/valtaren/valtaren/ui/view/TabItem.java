/*
 * Holds one tab's tag, fragment class name and arguments, and builds the fragment by class name on
 * the first createFragment call, returning that same instance afterwards.
 */
package com.valtaren.valtaren.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 主界面的一个标签页：标签名、页面Fragment的类名和传给它的参数。
 * Fragment在第一次选中时才创建。
 */
public class TabItem {

	private Context context;
	private String tag;
	private String className;
	private Bundle args;
	private Fragment fragment;

	public TabItem(Context context, String tag, String className) {
		this(context, tag, className, null);
	}

	public TabItem(Context context, String tag, String className, Bundle args) {
		this.context = context;
		this.tag = tag;
		this.className = className;
		this.args = args;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Null until createFragment has run, which is how the controller chooses between adding and
	 * attaching.
	 */
	public Fragment getFragment() {
		return fragment;
	}

	/**
	 * 取得页面Fragment，没有时按类名创建
	 */
	public Fragment createFragment() {
		if (fragment == null) {
			fragment = Fragment.instantiate(context, className, args);
		}
		return fragment;
	}
}
