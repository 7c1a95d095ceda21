/*
 * About screen that shows the app's version name, read from the package manager, under a fixed
 * title. The right title button is hidden, and the left button closes the screen.
 */
package com.valtaren.valtaren.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;

/**
 * 关于我们：应用名称、版本与简介
 */
public class ActivityAboutUs extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setTitle();
		tvTitle.setText("关于我们");
		btnRight.setVisibility(View.GONE);
		// The lookup is for this app's own package; on NameNotFoundException the version text is
		// left as the layout set it.
		try {
			String ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tvVersion)).setText("版本 " + ver);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}
}
