// Stand-in for XCL-Charts' axis base (not served): paints and visibility flags.
package org.xclcharts.renderer.axis;

import android.graphics.Color;
import android.graphics.Paint;

public class Axis {

	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean visible = true;
	private boolean axisLabelsVisible = true;
	private boolean tickMarksVisible = true;

	public Axis() {
		axisPaint.setColor(Color.BLACK);
		tickMarksPaint.setColor(Color.BLACK);
	}

	public Paint getAxisPaint() {
		return axisPaint;
	}

	public Paint getTickMarksPaint() {
		return tickMarksPaint;
	}

	public void show() {
		visible = true;
	}

	public boolean isShow() {
		return visible;
	}

	public void showAxisLabels() {
		axisLabelsVisible = true;
	}

	public boolean isShowAxisLabels() {
		return axisLabelsVisible;
	}

	public void hideTickMarks() {
		tickMarksVisible = false;
	}

	public boolean isShowTickMarks() {
		return tickMarksVisible;
	}
}
