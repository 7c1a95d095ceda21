/*
 * Draws the image as a filled circle. The drawable is turned into a bitmap, scaled to cover the
 * circle's bounding square, centred, and painted through a BitmapShader with drawCircle, so
 * nothing outside the circle is drawn. Nothing is drawn at all when there is no drawable or no
 * room left inside the padding.
 */
package com.valtaren.valtaren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按中心裁剪后画成一个圆
 */
public class CircleImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint();
	private final Matrix mShaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmapFromDrawable(getDrawable());
		if (bitmap == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		// The circle uses the smaller side of the padded area and sits in its centre. For example,
		// 200×120 of content gives radius 60.
		float radius = Math.min(width, height) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		// 缩放图片铺满圆的外接正方形，居中裁剪
		float diameter = radius * 2;
		// Taking the larger ratio makes the shorter side fill the diameter and crops the longer
		// one. With diameter 120 and a 600×400 bitmap, the scale is max(0.2, 0.3) = 0.3, giving
		// 180×120 with dx = cx − 90, so 30 px hang past the circle on each side.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		float dx = cx - bitmap.getWidth() * scale / 2f;
		float dy = cy - bitmap.getHeight() * scale / 2f;
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(dx, dy);

		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			// A ColorDrawable, or any drawable without an intrinsic size, gets a 2×2 bitmap, which
			// is enough to capture a solid colour.
			if (drawable instanceof ColorDrawable || w <= 0 || h <= 0) {
				w = 2;
				h = 2;
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
