// Stand-in for XCL-Charts' LineData (not served): one series with its key, values, colour and dot styles.
package org.xclcharts.chart;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.renderer.XEnum;

public class LineData {

	private final String key;
	private final List<Double> dataSet;
	private final int lineColor;
	private final XEnum.DotStyle dotStyle;
	private List<XEnum.DotStyle> dotStyles = new ArrayList<XEnum.DotStyle>();
	private float dotRadius = 3f;

	public LineData(String key, List<Double> dataSet, int lineColor) {
		this(key, dataSet, lineColor, XEnum.DotStyle.DOT);
	}

	public LineData(String key, List<Double> dataSet, int lineColor, XEnum.DotStyle dotStyle) {
		this.key = key;
		this.dataSet = dataSet;
		this.lineColor = lineColor;
		this.dotStyle = dotStyle;
	}

	public void setDotRadius(float radius) {
		dotRadius = radius;
	}

	/** One style per point; points without one use the series' style. */
	public void setDotStyles(List<XEnum.DotStyle> styles) {
		dotStyles = styles;
	}

	public String getKey() {
		return key;
	}

	public List<Double> getDataSet() {
		return dataSet;
	}

	public int getLineColor() {
		return lineColor;
	}

	public XEnum.DotStyle getDotStyle() {
		return dotStyle;
	}

	public List<XEnum.DotStyle> getDotStyles() {
		return dotStyles;
	}

	public float getDotRadius() {
		return dotRadius;
	}
}
