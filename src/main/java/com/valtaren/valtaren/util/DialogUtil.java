/*
 * Builds a loading dialog but does not show it. The dialog is a vertical layout with a spinner
 * above the text, on a rounded, translucent black background, inside a title-less Dialog whose
 * window background is made transparent. Sizes come from DisplayUtil.dip2px, so they scale with
 * screen density.
 */
package com.valtaren.valtaren.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 对话框工具
 */
public class DialogUtil {
	private static DialogUtil instance;

	private DialogUtil() {
	}

	public static synchronized DialogUtil getInstance() {
		if (instance == null) {
			instance = new DialogUtil();
		}
		return instance;
	}

	/**
	 * 创建加载对话框：转圈 + "加载中..."，由调用者show
	 */
	public Dialog createLoadingDialog(Context context) {
		int padding = DisplayUtil.getInstance().dip2px(context, 16);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// The sides get double padding. At density 2 that is 64px left and right and 32px top and
		// bottom, with a 16px gap above the text.
		layout.setPadding(padding * 2, padding, padding * 2, padding);
		GradientDrawable background = new GradientDrawable();
		// An alpha of 0xCC is 204 of 255, so the panel is about 80 percent opaque black.
		background.setColor(Color.argb(0xCC, 0, 0, 0));
		background.setCornerRadius(DisplayUtil.getInstance().dip2px(context, 8));
		layout.setBackgroundDrawable(background);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView tvMsg = new TextView(context);
		tvMsg.setText("加载中...");
		tvMsg.setTextColor(Color.WHITE);
		tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		msgParams.topMargin = padding / 2;
		layout.addView(tvMsg, msgParams);

		Dialog loadingDialog = new Dialog(context);
		// The title feature has to be requested before setContentView, so this call comes first.
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Being cancelable, the dialog closes on the back key.
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout);
		Window window = loadingDialog.getWindow();
		if (window != null) {
			// A transparent window background lets only the rounded panel show.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		return loadingDialog;
	}
}
