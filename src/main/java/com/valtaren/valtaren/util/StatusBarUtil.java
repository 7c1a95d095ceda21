/*
 * Makes the status bar transparent, lets window content draw beneath it, then pushes one chosen
 * view down by the status bar's height so the bar does not cover it. On Lollipop and later the
 * code clears the translucent flag, has the window draw the bar background itself in a transparent
 * colour and lays content out full screen. On older releases it falls back to the
 * translucent-status flag.
 */
package com.valtaren.valtaren.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具：透明状态栏，内容（如顶部大图）延伸到状态栏下方
 */
public class StatusBarUtil {

	/**
	 * 状态栏透明；needOffsetView 上移到状态栏下的内容，给它加上状态栏高度的上边距
	 */
	public static void setTranslucentForImageView(Activity activity, View needOffsetView) {
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (needOffsetView != null) {
			ViewGroup.LayoutParams params = needOffsetView.getLayoutParams();
			if (params instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
				// The height is added to the existing top margin, so calling this twice for the
				// same view moves it down twice. A view whose params carry no margins is left
				// where it is.
				layoutParams.setMargins(layoutParams.leftMargin,
						layoutParams.topMargin + getStatusBarHeight(activity),
						layoutParams.rightMargin, layoutParams.bottomMargin);
				needOffsetView.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * 状态栏高度（px），取不到时为0
	 */
	public static int getStatusBarHeight(Context context) {
		// The framework's status_bar_height dimension is looked up by name, and an id of 0 means
		// it was not found.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
