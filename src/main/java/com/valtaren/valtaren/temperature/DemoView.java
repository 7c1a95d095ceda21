/*
 * Abstract chart view whose subclasses draw through render; before each render, this base applies
 * a pan offset and a pinch-zoom scale to the canvas. Touch handling stays inert until bindTouch
 * stores a LineChart. After that, onTouchEvent updates the shared translate and scale fields from
 * finger movement, consulting the chart's pan and scale switches and its pan mode, and invalidate
 * makes onDraw apply the new values.
 */
package com.valtaren.valtaren.temperature;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import org.xclcharts.chart.LineChart;
import org.xclcharts.renderer.XEnum;

/**
 * 图表视图的基类：子类在render里画图表。
 * bindTouch之后，按图表的设置支持手指平移（水平或任意方向）和双指缩放。
 */
public abstract class DemoView extends View {

	private LineChart mChart;

	private float mTranslateX = 0;
	private float mTranslateY = 0;
	/**
	 * onTouchEvent keeps the scale between 1 and 4, so the chart can be enlarged but never shrunk
	 * below its natural size.
	 */
	private float mScale = 1f;

	private float mLastX, mLastY;
	/**
	 * Both values are captured when the second finger lands, and zoom is computed relative to them
	 * rather than accumulated over move events.
	 */
	private float mStartDistance;
	private float mStartScale;

	public DemoView(Context context) {
		super(context);
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DemoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 把图表画到canvas上
	 */
	public abstract void render(Canvas canvas);

	/**
	 * 柱形图、折线图默认的内边距（左、上、右、下，像素）
	 */
	protected int[] getBarLnDefaultSpadding() {
		// The order is left, top, right, bottom, converted from dp so the padding matches on any
		// density; at density 2.0 the result is 80, 120, 40, 80 pixels.
		int[] ltrb = new int[4];
		ltrb[0] = dip2px(40);
		ltrb[1] = dip2px(60);
		ltrb[2] = dip2px(20);
		ltrb[3] = dip2px(40);
		return ltrb;
	}

	private int dip2px(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 让view上的手势作用于chart（平移、缩放是否可用由chart的设置决定）
	 */
	public void bindTouch(View view, LineChart chart) {
		mChart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(mTranslateX, mTranslateY);
		// Scaling about the view centre, after the translate, keeps the zoom centred on screen
		// rather than at the top-left corner.
		canvas.scale(mScale, mScale, getWidth() / 2f, getHeight() / 2f);
		render(canvas);
		canvas.restore();
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a bound chart, default View touch handling applies.
		if (mChart == null) {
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
				mStartScale = mScale;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				// The 10-pixel minimum on the start distance keeps the ratio away from a near-zero
				// divisor. For example, a start of 200 px at scale 1 that now measures 300 px
				// gives 1.5, and the result is clamped to the range 1–4.
				if (mChart.isScaleEnabled() && mStartDistance > 10f) {
					mScale = Math.max(1f, Math.min(4f, mStartScale * distance(event) / mStartDistance));
					invalidate();
				}
			} else if (mChart.isPanEnabled()) {
				mTranslateX += event.getX() - mLastX;
				// In horizontal pan mode only the x offset moves; any other mode moves both.
				if (mChart.getPlotPanMode() != XEnum.PanMode.HORIZONTAL) {
					mTranslateY += event.getY() - mLastY;
				}
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Clearing the start distance stops zooming until a new second finger records one
			// again.
			mStartDistance = 0;
			// 剩下的手指从当前位置继续平移
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		default:
			break;
		}
		return true;
	}
}
