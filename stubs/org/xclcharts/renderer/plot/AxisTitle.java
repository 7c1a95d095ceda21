// Stand-in for XCL-Charts' axis titles (not served).
package org.xclcharts.renderer.plot;

public class AxisTitle {

	/**
	 * Empty, so no title is drawn, unlike XCL-Charts.
	 */
	public void setLeftTitle(String title) {
	}

	public void setLowerTitle(String title) {
	}
}
