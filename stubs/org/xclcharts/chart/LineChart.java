// Stand-in for XCL-Charts' LineChart (not served): keeps labels, series, anchors, 月经 flags and the pan/scale settings; render draws the axes and plain polylines only.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.info.AnchorDataPoint;
import org.xclcharts.renderer.info.DyLine;
import org.xclcharts.renderer.plot.AxisTitle;
import org.xclcharts.renderer.plot.PlotClipExt;
import org.xclcharts.renderer.plot.PlotGrid;

public class LineChart {

	private float width;
	private float height;
	private float paddingLeft, paddingTop, paddingRight, paddingBottom;

	private volatile List<String> categories = new ArrayList<String>();
	private volatile List<LineData> dataSource = new ArrayList<LineData>();
	private volatile List<AnchorDataPoint> anchorDataPoints = new ArrayList<AnchorDataPoint>();
	private volatile List<Boolean> yjDataSet = new ArrayList<Boolean>();

	private final CategoryAxis categoryAxis = new CategoryAxis();
	private final DataAxis dataAxis = new DataAxis();
	private final PlotGrid plotGrid = new PlotGrid();
	private final AxisTitle axisTitle = new AxisTitle();
	private final PlotClipExt clipExt = new PlotClipExt();
	private final DyLine dyLine = new DyLine();

	private XEnum.PanMode plotPanMode;
	private boolean panEnabled;
	private boolean scaleEnabled;
	private boolean dyLineVisible;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void setChartRange(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public void setDataSource(List<LineData> dataSource) {
		this.dataSource = dataSource;
	}

	public void setAnchorDataPoint(List<AnchorDataPoint> anchors) {
		this.anchorDataPoints = anchors;
	}

	/**
	 * The list is ignored and no custom line is ever drawn, unlike XCL-Charts, which draws them
	 * over the plot.
	 */
	public void setCustomLines(List<CustomLineData> customLines) {
	}

	/** One menstruation flag per category (day), drawn under the plot. */
	public void setYJDataSet(List<Boolean> flags) {
		this.yjDataSet = flags;
	}

	public CategoryAxis getCategoryAxis() {
		return categoryAxis;
	}

	public DataAxis getDataAxis() {
		return dataAxis;
	}

	public PlotGrid getPlotGrid() {
		return plotGrid;
	}

	public AxisTitle getAxisTitle() {
		return axisTitle;
	}

	public PlotClipExt getClipExt() {
		return clipExt;
	}

	public DyLine getDyLine() {
		return dyLine;
	}

	public boolean getDyLineVisible() {
		return dyLineVisible;
	}

	/**
	 * This and the other empty setters here change nothing, whereas XCL-Charts applies them when
	 * it draws the chart.
	 */
	public void showRoundBorder() {
	}

	public void setLineAxisIntersectVisible(boolean visible) {
	}

	public void setAxesClosed(boolean closed) {
	}

	public void setPlotPanMode(XEnum.PanMode mode) {
		plotPanMode = mode;
	}

	public void enablePanMode() {
		panEnabled = true;
	}

	public void enableScale() {
		scaleEnabled = true;
	}

	public void setDataAxisLocation(XEnum.AxisLocation location) {
	}

	public void setCategoryAxisLocation(XEnum.AxisLocation location) {
	}

	public void setXCoordFirstTickmarksBegin(boolean begin) {
	}

	/** Draws the two axes and each series as a polyline over the value range; nothing else. */
	public boolean render(Canvas canvas) {
		float left = paddingLeft, top = paddingTop;
		float right = width - paddingRight, bottom = height - paddingBottom;
		if (canvas == null || right <= left || bottom <= top) {
			return false;
		}
		// The data axis is always drawn along the left edge and the category axis along the top,
		// whatever setDataAxisLocation or setCategoryAxisLocation were given, whereas XCL-Charts
		// places each axis where it was set.
		canvas.drawLine(left, top, left, bottom, dataAxis.getAxisPaint());
		canvas.drawLine(left, top, right, top, categoryAxis.getAxisPaint());
		double min = dataAxis.getAxisMin(), range = dataAxis.getAxisMax() - min;
		int count = Math.max(categories.size(), 1);
		float step = (right - left) / count;
		for (LineData line : dataSource) {
			linePaint.setColor(line.getLineColor());
			List<Double> values = line.getDataSet();
			for (int i = 1; range > 0 && i < values.size(); i++) {
				float y0 = (float) (bottom - (values.get(i - 1) - min) / range * (bottom - top));
				float y1 = (float) (bottom - (values.get(i) - min) / range * (bottom - top));
				canvas.drawLine(left + step * (i - 1), y0, left + step * i, y1, linePaint);
			}
		}
		return true;
	}

	public List<String> getCategories() {
		return categories;
	}

	public List<LineData> getDataSource() {
		return dataSource;
	}

	public List<AnchorDataPoint> getAnchorDataPoint() {
		return anchorDataPoints;
	}

	public List<Boolean> getYJDataSet() {
		return yjDataSet;
	}

	public XEnum.PanMode getPlotPanMode() {
		return plotPanMode;
	}

	public boolean isPanEnabled() {
		return panEnabled;
	}

	public boolean isScaleEnabled() {
		return scaleEnabled;
	}
}
