/*
 * Shows a single image full screen in a DragImageView that supports two-finger moving and zooming.
 * The view starts with the bg_rect drawable as a placeholder and is set as the entire content
 * view. When the image at the intent's "url" extra finishes loading, its bitmap replaces the
 * placeholder and setBounds recomputes the view's bounds. Without extras, or when loading fails or
 * is cancelled, the placeholder stays.
 */
package com.valtaren.valtaren.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.ui.view.DragImageView;

/**
 * 功能描述： 图片显示，可双指移动缩放
 */
public class ActivityImageView extends BaseActivity {
	DragImageView drimageView;
	Context mContext;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		// Android requires window features to be requested before content is added, so this must
		// stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 生成主页面
		drimageView = new DragImageView(mContext);
		drimageView.setmDrawable(mContext.getResources().getDrawable(
				R.drawable.bg_rect));
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String url = bundle.getString("url");
			imageLoader.loadImage(url, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
					// Runs after setContentView has attached the view; setBounds follows the
					// drawable swap so that the bounds come from the new bitmap.
					drimageView.setmDrawable(new BitmapDrawable(bmp));
					drimageView.setBounds();
					drimageView.bringToFront();
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		setContentView(drimageView);
	}
}
