/*
 * Draws mDrawable itself on top of whatever ImageView draws, inside mRect. setBounds fits the
 * image into the view and records the fitted width; touch handling then moves mRect with one
 * finger or scales it around its center with two. When the drawable is set before the view has a
 * size, mBoundsPending postpones fitting until onSizeChanged.
 */
package com.valtaren.valtaren.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可双指缩放、单指移动的图片控件。
 * 图片画在mRect里：setBounds把它按比例放到控件中间，手势改变mRect的位置和大小。
 */
public class DragImageView extends ImageView {

	/** 最小、最大缩放倍数（相对适配后的大小） */
	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 4f;

	/**
	 * Drawn by onDraw; this is separate from the image ImageView draws on its own.
	 */
	private Drawable mDrawable;
	private final Rect mRect = new Rect();
	/**
	 * Width after fitting; the zoom limits are multiples of this width.
	 */
	private int mFitWidth;
	/**
	 * True while fitting waits for a nonzero view size.
	 */
	private boolean mBoundsPending = true;

	private float mLastX, mLastY;
	private float mStartDistance;
	/**
	 * A copy of mRect taken when the second finger lands; while it is not null, one-finger
	 * dragging is off until the gesture ends.
	 */
	private Rect mStartRect;

	public DragImageView(Context context) {
		super(context);
	}

	/**
	 * Fits at once when the view already has a size; otherwise onSizeChanged does it later.
	 */
	public void setmDrawable(Drawable drawable) {
		this.mDrawable = drawable;
		mBoundsPending = true;
		if (getWidth() > 0 && getHeight() > 0) {
			setBounds();
		}
		invalidate();
	}

	/**
	 * 按图片比例放到控件中间（宽或高贴边）
	 */
	public void setBounds() {
		if (mDrawable == null) {
			return;
		}
		int viewW = getWidth();
		int viewH = getHeight();
		if (viewW == 0 || viewH == 0) {
			mBoundsPending = true;
			return;
		}
		int w = mDrawable.getIntrinsicWidth();
		int h = mDrawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			mRect.set(0, 0, viewW, viewH);
		} else {
			float scale = Math.min((float) viewW / w, (float) viewH / h);
			int dw = (int) (w * scale);
			int dh = (int) (h * scale);
			int left = (viewW - dw) / 2;
			int top = (viewH - dh) / 2;
			mRect.set(left, top, left + dw, top + dh);
		}
		mFitWidth = mRect.width();
		mBoundsPending = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mBoundsPending) {
			setBounds();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawable == null) {
			return;
		}
		// The bounds are set on every draw because gestures change mRect between frames.
		mDrawable.setBounds(mRect);
		mDrawable.draw(canvas);
	}

	/**
	 * Distance between the first two pointers.
	 */
	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With nothing to show, events go to the default handling.
		if (mDrawable == null || mRect.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mStartDistance = distance(event);
				mStartRect = new Rect(mRect);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Needs a start spread above 10 px so the division by mStartDistance stays stable.
			// POINTER_UP sets that spread to 0, so scaling stops once a finger lifts.
			if (event.getPointerCount() >= 2 && mStartRect != null && mStartDistance > 10f) {
				// 双指缩放，以原区域中心为中心
				float factor = distance(event) / mStartDistance;
				float newWidth = mStartRect.width() * factor;
				// Clamps the width to 0.5 to 4 times the fitted width. Example: fitted and start
				// width 800 with a factor of 5 would give 4000 > 3200, so the factor becomes 4.
				if (newWidth < mFitWidth * MIN_SCALE) {
					factor = mFitWidth * MIN_SCALE / mStartRect.width();
				} else if (newWidth > mFitWidth * MAX_SCALE) {
					factor = mFitWidth * MAX_SCALE / mStartRect.width();
				}
				// The height uses the same factor, so the aspect ratio holds; the center stays at
				// the start rectangle's center, not at the fingers.
				int halfW = (int) (mStartRect.width() * factor / 2);
				int halfH = (int) (mStartRect.height() * factor / 2);
				int cx = mStartRect.centerX();
				int cy = mStartRect.centerY();
				mRect.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
				invalidate();
			} else if (mStartRect == null) {
				// 单指移动
				int dx = (int) (event.getX() - mLastX);
				int dy = (int) (event.getY() - mLastY);
				mRect.offset(dx, dy);
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mStartDistance = 0;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing the snapshot lets the next gesture drag again.
			mStartRect = null;
			break;
		default:
			break;
		}
		// Consumes every event while an image is shown, so later moves keep arriving.
		return true;
	}
}
