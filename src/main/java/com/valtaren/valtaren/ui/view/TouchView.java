/*
 * Shows one bitmap through an image matrix. fitImage scales the bitmap to fit inside the view and
 * centres it. Two fingers zoom around their midpoint between that fit scale and four times it, and
 * one finger pans only while zoomed. A tap without movement or a second finger calls the
 * ClickListener. After each zoom or pan, checkBounds shifts the matrix so the image stays centred
 * or covers the view edges, and scale tracks the matrix's scale.
 */
package com.valtaren.valtaren.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 查看大图：图片先按宽度适配居中显示，双指缩放（最大4倍），放大后单指拖动，轻点回调ClickListener。
 */
public class TouchView extends ImageView {

	/** 轻点图片的回调 */
	public interface ClickListener {
		void onImgClick();
	}

	private static final float MAX_SCALE = 4f;

	private ClickListener clickListener;
	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	/**
	 * The scale at which the whole bitmap fits, and the lower bound for zooming.
	 */
	private float fitScale = 1f;
	private float scale = 1f;

	private float lastX, lastY;
	private float downX, downY;
	private float startDistance;
	private float startScale;
	private boolean moved;
	private boolean multiTouch;
	private final int touchSlop;

	public TouchView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setScaleType(ScaleType.MATRIX);
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
		fitImage();
	}

	/**
	 * 是否处于放大状态
	 */
	public boolean isZoomed() {
		// The one percent margin keeps float rounding, after a pinch back to the fit scale, from
		// counting as zoomed.
		return scale > fitScale * 1.01f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * 图片宽度适配控件宽度，居中
	 */
	private void fitImage() {
		// Called from both setImageBitmap and onSizeChanged, so it does nothing until a bitmap and
		// a laid-out size both exist.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float sx = (float) getWidth() / bitmap.getWidth();
		float sy = (float) getHeight() / bitmap.getHeight();
		// The smaller ratio fits the whole image: a 540x540 bitmap in a 1080x1920 view gets min(2,
		// 3.56) = 2, becomes 1080x1080 and is shifted down 420px.
		fitScale = Math.min(sx, sy);
		scale = fitScale;
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
				(getHeight() - bitmap.getHeight() * scale) / 2);
		setImageMatrix(matrix);
	}

	/**
	 * 让图片不露出空白：比控件小的方向居中，比控件大的方向不超出边缘
	 */
	private void checkBounds() {
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// Example: a 2000px-wide image whose left edge sits at 100 in a 1080px view is moved 100px
		// left so that its edge meets the view edge.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a bitmap every touch is consumed, and any ACTION_UP counts as a click.
		if (bitmap == null) {
			if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
				clickListener.onImgClick();
			}
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			moved = false;
			multiTouch = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				multiTouch = true;
				startDistance = distance(event);
				startScale = scale;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The 10px minimum start distance avoids dividing by a near-zero finger gap. After a
			// finger lifts, the distance is 0, so zooming stops until a new second finger lands.
			if (event.getPointerCount() >= 2 && startDistance > 10f) {
				float newScale = startScale * distance(event) / startDistance;
				// The factor is relative to the current scale because postScale multiplies the
				// existing matrix; pinching from 2 to 3 applies 1.5.
				newScale = Math.max(fitScale, Math.min(fitScale * MAX_SCALE, newScale));
				float factor = newScale / scale;
				float cx = (event.getX(0) + event.getX(1)) / 2;
				float cy = (event.getY(0) + event.getY(1)) / 2;
				matrix.postScale(factor, factor, cx, cy);
				scale = newScale;
				checkBounds();
				setImageMatrix(matrix);
			} else if (!multiTouch) {
				float x = event.getX();
				float y = event.getY();
				// Moving beyond the touch slop marks the gesture as a drag, which later suppresses
				// the click.
				if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
					moved = true;
				}
				if (moved && isZoomed()) {
					matrix.postTranslate(x - lastX, y - lastY);
					checkBounds();
					setImageMatrix(matrix);
				}
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			startDistance = 0;
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && !multiTouch && clickListener != null) {
				clickListener.onImgClick();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
