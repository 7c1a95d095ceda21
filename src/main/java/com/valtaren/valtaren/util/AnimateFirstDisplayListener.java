/*
 * Fades in a loaded image over 500 ms the first time its URI is shown, and shows it without
 * animation afterwards. The list of shown URIs is static, so every instance shares it for the life
 * of the process.
 */
package com.valtaren.valtaren.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片第一次显示时淡入，之后（已显示过的地址）直接显示
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	private static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Null bitmaps and views that are not ImageViews are skipped and not recorded.
		if (loadedImage != null && view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
