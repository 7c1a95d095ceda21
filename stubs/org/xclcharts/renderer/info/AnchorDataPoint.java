// Stand-in for XCL-Charts' AnchorDataPoint (not served): a note pinned to one point of one series.
package org.xclcharts.renderer.info;

import org.xclcharts.renderer.XEnum;

public class AnchorDataPoint {

	private final int dataSeriesID;
	private final int dataChildID;
	private final XEnum.AnchorStyle anchorStyle;
	private String anchor = "";
	private int bgColor;

	public AnchorDataPoint(int dataSeriesID, int dataChildID, XEnum.AnchorStyle anchorStyle) {
		this.dataSeriesID = dataSeriesID;
		this.dataChildID = dataChildID;
		this.anchorStyle = anchorStyle;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public void setBgColor(int color) {
		this.bgColor = color;
	}

	public int getDataSeriesID() {
		return dataSeriesID;
	}

	public int getDataChildID() {
		return dataChildID;
	}

	public XEnum.AnchorStyle getAnchorStyle() {
		return anchorStyle;
	}

	public String getAnchor() {
		return anchor;
	}

	public int getBgColor() {
		return bgColor;
	}
}
