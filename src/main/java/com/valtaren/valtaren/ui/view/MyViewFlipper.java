/*
 * A ViewFlipper whose detach step catches an IllegalArgumentException from the base class and
 * stops flipping instead of crashing.
 */
package com.valtaren.valtaren.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 轮播图片用的ViewFlipper。
 * 系统ViewFlipper在分离窗口时注销广播接收器，有时接收器已被注销而抛出异常，这里忽略该异常。
 */
public class MyViewFlipper extends ViewFlipper {

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			// Flipping is stopped here because the base detach threw before it finished.
			stopFlipping();
		}
	}
}
