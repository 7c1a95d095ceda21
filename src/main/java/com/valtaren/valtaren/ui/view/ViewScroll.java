/*
 * Wraps a TouchView that holds the given bitmap. While the image is not zoomed, each single-finger
 * event also goes to the Gallery, so a swipe changes pages.
 */
package com.valtaren.valtaren.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;

/**
 * 查看大图的容器：里面放一个可缩放拖动的TouchView显示图片。
 * 图片未放大时，触摸事件同时交给图片所在的Gallery，以便左右滑动切换图片。
 */
public class ViewScroll extends FrameLayout {

	private TouchView touchView;
	private Gallery gallery;

	public ViewScroll(Context context, Bitmap bitmap, Gallery gallery) {
		super(context);
		this.gallery = gallery;
		touchView = new TouchView(context);
		touchView.setImageBitmap(bitmap);
		addView(touchView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setClickListener(TouchView.ClickListener listener) {
		touchView.setClickListener(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Zoomed images and multi-finger events stay with the TouchView alone, so panning and
		// pinching don't move the Gallery. The event is still dispatched normally afterwards.
		if (gallery != null && gallery.getAdapter() != null && !touchView.isZoomed()
				&& ev.getPointerCount() == 1) {
			gallery.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
