// Stand-in for XCL-Charts' plot grid (not served): takes the grid-line switches.
package org.xclcharts.renderer.plot;

public class PlotGrid {

	/**
	 * Empty, so no grid is drawn, unlike XCL-Charts.
	 */
	public void showHorizontalLines() {
	}

	public void showVerticalLines() {
	}
}
