// Stand-in for XCL-Charts' LineData (not served): one series with its values, colour and per-point dot styles.
package org.xclcharts.chart;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.renderer.XEnum;

public class LineData {

	private final List<Double> dataSet;
	private final int lineColor;
	private List<XEnum.DotStyle> dotStyles = new ArrayList<XEnum.DotStyle>();

	public LineData(String key, List<Double> dataSet, int lineColor) {
		this(key, dataSet, lineColor, XEnum.DotStyle.DOT);
	}

	public LineData(String key, List<Double> dataSet, int lineColor, XEnum.DotStyle dotStyle) {
		// The key and dotStyle are dropped, unlike XCL-Charts, which keeps them for the legend and
		// the point markers.
		this.dataSet = dataSet;
		this.lineColor = lineColor;
	}

	public void setDotRadius(float radius) {
	}

	/** One style per point. */
	public void setDotStyles(List<XEnum.DotStyle> styles) {
		dotStyles = styles;
	}

	public List<Double> getDataSet() {
		return dataSet;
	}

	public int getLineColor() {
		return lineColor;
	}

	public List<XEnum.DotStyle> getDotStyles() {
		return dotStyles;
	}
}
