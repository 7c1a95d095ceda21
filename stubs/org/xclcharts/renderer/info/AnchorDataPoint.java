// Stand-in for XCL-Charts' AnchorDataPoint (not served): a note pinned to one point of one series.
package org.xclcharts.renderer.info;

import org.xclcharts.renderer.XEnum;

public class AnchorDataPoint {

	private final int dataChildID;

	public AnchorDataPoint(int dataSeriesID, int dataChildID, XEnum.AnchorStyle anchorStyle) {
		// The series ID and anchor style are dropped, whereas XCL-Charts keeps them to place and
		// draw the anchor.
		this.dataChildID = dataChildID;
	}

	public void setAnchor(String anchor) {
	}

	public void setBgColor(int color) {
	}

	public int getDataChildID() {
		return dataChildID;
	}
}
