/*
 * Launch screen that shows one fragment, chosen by comparing the last stored version code with the
 * installed one: the welcome fragment when the installed code is higher, the splash fragment
 * otherwise.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.Util;

/**
 * 启动页：首次安装或升级后显示引导页，否则显示闪屏
 */
public class ActivityStart extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		boolean isNewVersion = SPUtil.getLastversion(this) < Util.getVerCode(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_contain, isNewVersion ? new FragmentWelcome() : new FragmentSplash())
				.commit();
	}
}
