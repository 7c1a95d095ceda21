/*
 * Reads the installed app's versionCode and applies the slide transitions used when entering and
 * leaving a screen.
 */
package com.valtaren.valtaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.valtaren.valtaren.R;

/**
 * 杂项工具
 */
public class Util {

	/**
	 * 当前应用的versionCode，取不到时为0
	 */
	public static int getVerCode(Context context) {
		int verCode = 0;
		try {
			// Flag 0 asks for no extra package details. Only a failed lookup of the app's own
			// package name leaves the result at 0.
			verCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.getInstance().e("Util", e.getMessage());
		}
		return verCode;
	}

	/**
	 * 进入新界面的切换动画（从右侧推入）
	 */
	public static void changeViewInAnim(Activity activity) {
		// overridePendingTransition only affects the transition that was just started or finished,
		// so it must follow startActivity or finish directly.
		activity.overridePendingTransition(R.anim.banner_push_left_in,
				R.anim.banner_push_left_out);
	}

	/**
	 * 返回上一界面的切换动画（从左侧推入）
	 */
	public static void changeViewOutAnim(Activity activity) {
		activity.overridePendingTransition(R.anim.banner_push_right_in,
				R.anim.banner_push_right_out);
	}
}
