// Stand-in for XCL-Charts' dynamic (cross-hair) line (not served): keeps the touch point.
package org.xclcharts.renderer.info;

public class DyLine {

	private float currentX;
	private float currentY;
	private boolean invalidate;

	public void setCurrentXY(float x, float y) {
		invalidate = x != currentX || y != currentY;
		currentX = x;
		currentY = y;
	}

	/** Whether the last setCurrentXY moved the line. */
	public boolean isInvalidate() {
		return invalidate;
	}
}
