// Stand-in for XCL-Charts' plot grid (not served): which grid lines are shown.
package org.xclcharts.renderer.plot;

public class PlotGrid {

	private boolean horizontalLines;
	private boolean verticalLines;

	public void showHorizontalLines() {
		horizontalLines = true;
	}

	public void showVerticalLines() {
		verticalLines = true;
	}

	public boolean isShowHorizontalLines() {
		return horizontalLines;
	}

	public boolean isShowVerticalLines() {
		return verticalLines;
	}
}
