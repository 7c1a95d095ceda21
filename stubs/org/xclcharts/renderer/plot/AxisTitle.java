// Stand-in for XCL-Charts' axis titles (not served).
package org.xclcharts.renderer.plot;

public class AxisTitle {

	private String leftTitle = "";
	private String lowerTitle = "";

	public void setLeftTitle(String title) {
		leftTitle = title;
	}

	public void setLowerTitle(String title) {
		lowerTitle = title;
	}

	public String getLeftTitle() {
		return leftTitle;
	}

	public String getLowerTitle() {
		return lowerTitle;
	}
}
