/*
 * Reports each scroll change to one listener, passing itself along with the new and old offsets. A
 * new listener replaces the old one, and null turns the callback off.
 */
package com.valtaren.valtaren.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView，商品详情页用滚动距离让标题栏渐变显示
 */
public class GradationScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener scrollViewListener = null;

	public GradationScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// Called after the base class has applied the scroll, so the listener sees the scroll
		// offsets already updated.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
