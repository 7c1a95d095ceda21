// Stand-in for XCL-Charts' axis base (not served): its paints.
package org.xclcharts.renderer.axis;

import android.graphics.Color;
import android.graphics.Paint;

public class Axis {

	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

	/**
	 * Empty, as are showAxisLabels and hideTickMarks, whereas XCL-Charts switches those axis parts
	 * on or off.
	 */
	public void show() {
	}

	public void showAxisLabels() {
	}

	public void hideTickMarks() {
	}
}
