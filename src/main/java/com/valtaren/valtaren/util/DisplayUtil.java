/*
 * A lazily created singleton that converts dp to pixels and reads the screen width from the
 * context's display metrics.
 */
package com.valtaren.valtaren.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtil {
	private static DisplayUtil instance;

	private DisplayUtil() {
	}

	public static synchronized DisplayUtil getInstance() {
		if (instance == null) {
			instance = new DisplayUtil();
		}
		return instance;
	}

	/**
	 * dp 转 px（四舍五入）
	 */
	public int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds the result: 3dp at density 1.5 is 4.5 + 0.5, which
		// gives 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 屏幕宽度（px），用于对话框等以Context计算的场合
	 */
	public int getScreenWidthctx(Context context) {
		// Returns exactly what getScreenWidth returns.
		return getScreenWidth(context);
	}
}
