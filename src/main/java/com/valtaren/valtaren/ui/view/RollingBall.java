/*
 * Draws a row of equal dots centred in the view, one per item, with the dot at position in opaque
 * white and the rest half-transparent. A caller sets the count with initRollingBallCount, which
 * also moves the highlight back to the first dot, and then moves the highlight with
 * updateImageViewPosition. Measuring and drawing derive their sizes from the same radius and gap.
 */
package com.valtaren.valtaren.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 轮播图下方的圆点指示器：每张图片一个圆点，当前图片的圆点高亮
 */
public class RollingBall extends View {

	private int count = 0;
	private int position = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float space;

	public RollingBall(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		// The gap is three radii, so a 3dp radius gives a 9dp gap.
		space = radius * 3;
	}

	/**
	 * 设置圆点个数，当前位置回到第一个
	 */
	public void initRollingBallCount(int count) {
		this.count = count;
		this.position = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 高亮第position个圆点
	 */
	public void updateImageViewPosition(int position) {
		this.position = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example at density 2: radius 6px and gap 18px, so four dots need 4*12 + 3*18 = 102px
		// plus padding. Zero dots give 0 because the gap count is clamped at 0.
		int w = (int) (count * radius * 2 + Math.max(0, count - 1) * space)
				+ getPaddingLeft() + getPaddingRight();
		int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With zero or one dot nothing is drawn, though one dot still reserves its space in
		// onMeasure.
		if (count <= 1) {
			return;
		}
		float total = count * radius * 2 + (count - 1) * space;
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == position ? Color.WHITE : Color.argb(128, 255, 255, 255));
			canvas.drawCircle(x, y, radius, paint);
			x += radius * 2 + space;
		}
	}
}
