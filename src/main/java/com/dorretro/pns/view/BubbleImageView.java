/*
 * Image view for chat pictures: it loads a URL or path as a Bitmap, scales it so the longer side
 * is at most 130 dp, and clips it to the shape of a bubble drawable. The placeholder shows while
 * loading and again on failure.
 */
package com.dorretro.pns.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 聊天中的图片消息：图片按比例缩到不超过最大边长，再裁成气泡（.9图）的形状显示。
 */
public class BubbleImageView extends ImageView {

	/** 图片较长一边显示的最大长度（dp） */
	private static final int MAX_SIZE_DP = 130;

	/**
	 * Keeps the pending load so the next load can cancel it, for example when a list reuses this
	 * view for another row.
	 */
	private SimpleTarget<Bitmap> target;

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 加载图片（网络地址或本地路径）并裁成气泡形状
	 *
	 * @param url         图片地址
	 * @param bubbleResId 气泡背景（决定形状）
	 * @param defaultResId 加载中或失败时显示的图片
	 */
	public void load(String url, final int bubbleResId, final int defaultResId) {
		// Cancelling the previous request stops an earlier image from arriving after a newer one.
		if (target != null) {
			Glide.clear(target);
		}
		setImageResource(defaultResId);
		target = new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				setImageBitmap(toBubble(resource, bubbleResId));
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				setImageResource(defaultResId);
			}
		};
		// The application context ties the request to the app rather than to a screen.
		Glide.with(getContext().getApplicationContext()).load(url).asBitmap().into(target);
	}

	private Bitmap toBubble(Bitmap source, int bubbleResId) {
		// Example: at density 2 the limit is 260 px, so a 1000x500 image gets scale 0.26 and
		// becomes 260x130, while a 100x50 image keeps scale 1 and stays the same size.
		float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_SIZE_DP,
				getResources().getDisplayMetrics());
		float scale = Math.min(1f, maxSize / Math.max(source.getWidth(), source.getHeight()));
		// Rounding never goes below 1 px, because a bitmap needs a width and height of at least 1.
		int w = Math.max(1, (int) (source.getWidth() * scale));
		int h = Math.max(1, (int) (source.getHeight() * scale));

		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Drawable bubble = getResources().getDrawable(bubbleResId);
		bubble.setBounds(0, 0, w, h);
		// The bubble is drawn first so its alpha acts as a mask.
		bubble.draw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SRC_IN keeps the picture only where the bubble is opaque, which cuts it to the bubble's
		// outline.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, null, new Rect(0, 0, w, h), paint);
		return out;
	}
}
