/*
 * Draws a line chart of daily temperatures from a MyTemperature list. It builds the category
 * labels, the series with per-point dot styles and remark anchors, and the period flags, then
 * configures the axes and interaction. Construction also starts a background thread that adds the
 * series to the chart one at a time, 150 ms apart, repainting after each. Touch is bound to the
 * chart through DemoView, and pan and scale are enabled for it. Values are copied into new lists
 * during setup, so later changes to temps are not shown.
 */
package com.valtaren.valtaren.temperature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.info.AnchorDataPoint;

public class TempView extends DemoView implements Runnable {
	private String TAG = "TempView";

	private LineChart chart = new LineChart();

	private LinkedList<String> labels = new LinkedList<String>();

	private LinkedList<LineData> chartData = new LinkedList<LineData>();

	private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();

	List<AnchorDataPoint> mAnchorSet = new ArrayList<AnchorDataPoint>();

	private List<MyTemperature> temps = new ArrayList<MyTemperature>();

	/**
	 * Matches the 35.5 to 37.5 range that TempArrayAdapter offers, so readings picked there fall
	 * inside the y axis.
	 */
	private double MAX_TEMP = 37.5;

	private double MIN_TEMP = 35.5;

	public TempView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public TempView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	public TempView(Context context, List<MyTemperature> temps) {
		super(context);
		// Must be non-null, because chartLabels reads its size without a null check. The XML
		// constructors keep the empty default list, which gives no labels and no series.
		this.temps = temps;
		initView();
	}

	/**
	 * The thread is started only after chartDataSet, so its loop sees the final series count.
	 */
	private void initView() {
		chartLabels();
		chartDataSet();
		chartYueJing();
		chartRender();
		// 开线程来更新chart
		new Thread(this).start();
		// 允许用户与chart交互
		this.bindTouch(this, chart);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the chart's drawing area equal to the view's size after every layout change.
		chart.setChartRange(w, h);
	}

	private void chartRender() {
		try {
			// 设定图表内边距
			int[] ltrb = this.getBarLnDefaultSpadding();
			// The left padding is fixed at 45 dp converted to pixels, and the other sides keep
			// DemoView's defaults.
			chart.setPadding(DensityUtil.dip2px(getContext(), 45), ltrb[1],
					ltrb[2], ltrb[3]);

			// 显示的类目标签集合
			chart.setCategories(labels);
			// 显示的数据集合
			chart.setDataSource(chartData);
			chart.getCategoryAxis().setTickLabelRotateAngle(90f);
			chart.getCategoryAxis().setVerticalTickPosition(
					XEnum.VerticalAlign.BOTTOM);

			chart.getDataAxis().setAxisMax(MAX_TEMP); // y轴最大值
			chart.getDataAxis().setAxisMin(MIN_TEMP);
			// Steps of 0.1 over 35.5 to 37.5 give 20 intervals.
			chart.getDataAxis().setAxisSteps(0.1d);
			chart.getDataAxis().setDetailModeSteps(5.0d);

			chart.getPlotGrid().showHorizontalLines();
			chart.getPlotGrid().showVerticalLines();
			chart.getDataAxis().getAxisPaint().setStrokeWidth(2);
			chart.getDataAxis().getTickMarksPaint().setStrokeWidth(2);
			chart.getDataAxis().showAxisLabels();
			chart.getCategoryAxis().getAxisPaint().setStrokeWidth(2);
			chart.getCategoryAxis().hideTickMarks();
			chart.showRoundBorder();

			chart.setLineAxisIntersectVisible(false);
			// 坐标轴不闭合
			chart.setAxesClosed(false);

			// 设置扩展坐标轴的长度
			chart.getClipExt().setExtRight(150);

			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
			// 允许拖动
			chart.enablePanMode();
			chart.enableScale();

			
			chart.getAxisTitle().setLeftTitle("温度(℃)");
			chart.getAxisTitle().setLowerTitle("日期(月/日)");
			
			chart.setDataAxisLocation(XEnum.AxisLocation.LEFT);
			chart.setCategoryAxisLocation(XEnum.AxisLocation.TOP);

			chart.setXCoordFirstTickmarksBegin(true);

			chart.setLineAxisIntersectVisible(false);
		} catch (Exception e) {
			// A failure skips the remaining settings, but the chart still renders with the
			// settings applied before it.
			Log.e(TAG, e.toString());
		}
	}

	private void chartDataSet() {
		// A null or empty list adds no series, so the animation loop has nothing to show.
		if (null != temps && temps.size() > 0) {
			LinkedList<Double> dataSeries = new LinkedList<Double>();
			List<XEnum.DotStyle> dotStyles = new ArrayList<XEnum.DotStyle>();

			List<AnchorDataPoint> mAnchorSet = new ArrayList<AnchorDataPoint>();

			int len = temps.size();

			for (int i = 0; i < len; i++) {
				MyTemperature temp = temps.get(i);
				dataSeries.add(temp.getTemp());
				if (temp.isTongFang()) {
					dotStyles.add(XEnum.DotStyle.RING2);
				} else {
					dotStyles.add(XEnum.DotStyle.DOT);
				}
				if (!TextUtils.isEmpty(temp.getBeiZhu())) {
					// Anchored to series 0, the main line, at point i, so each remark sits on its
					// own day's reading.
					AnchorDataPoint an = new AnchorDataPoint(
							0, i,
							XEnum.AnchorStyle.CAPRECT);
					an.setAnchor(temp.getBeiZhu());
					an.setBgColor(Color.rgb(0xFF, 0x91, 0x7E));
					mAnchorSet.add(an);
				}

			}
			LineData mainLine = new LineData("", dataSeries, Color.GREEN);
			// Larger dots are used only when exactly 90 readings are plotted.
			if(len==90){
				mainLine.setDotRadius(6);
			}
			mainLine.setDotStyles(dotStyles);
			chartData.add(mainLine);
			chart.setAnchorDataPoint(mAnchorSet);

			// Each of the two extra series holds a single 0.0, below the 35.5 axis minimum, and
			// carries a title and dot style matching how the main line marks those days.
			LinkedList<Double> tongFangSeries = new LinkedList<Double>();
			tongFangSeries.add(0.0d);
			LineData tongFangLine = new LineData("同房", tongFangSeries,
					Color.GREEN, XEnum.DotStyle.RING2);
			chartData.add(tongFangLine);
			
			LinkedList<Double> yueJingSeries = new LinkedList<Double>();
			yueJingSeries.add(0.0d);
			LineData yueJingLine = new LineData("月经", yueJingSeries,
					Color.BLACK, XEnum.DotStyle.X);
			chartData.add(yueJingLine);
		}
	}

	// 标签轴
	private void chartLabels() {
		int len = temps.size();
		for (int i = 0; i < len; i++) {
			// Only even indices get a date, so 5 readings give date0, "", date2, "", date4.
			if ((i + 1) % 2 == 1) {
				labels.add(temps.get(i).getDate());
			} else {
				labels.add("");
			}
		}
	}

	// 月经显示
	private void chartYueJing() {
		if (null != temps && temps.size() > 0) {
			List<Boolean> list= new ArrayList<Boolean>();
			int len = temps.size();
			for (int i = 0; i < len; i++) {
				// One flag per reading, in list order, so flags line up with points by index.
				list.add(temps.get(i).isYueJing());
			}
			chart.setYJDataSet(list);
		}

	}

	@Override
	public void render(Canvas canvas) {
		try {
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void run() {
		try {
			chartAnimation();
		} catch (Exception e) {
			Thread.currentThread().interrupt();
		}

	}

	private void chartAnimation() {
		try {
			int count = chartData.size();
			// With three series the main line appears after 150 ms, then two series, then all
			// three, about 450 ms in total.
			for (int j = 0; j < count; j++) {
				Thread.sleep(150);
				LinkedList<LineData> animationData = new LinkedList<LineData>();
				for (int i = 0; i <= j; i++) {
					animationData.add(chartData.get(i));
				}
				// postInvalidate is used because this runs off the UI thread.
				chart.setDataSource(animationData);
				// The data axis and custom lines are applied only with the final, full data
				// source.
				if (j == count - 1) {
					chart.getDataAxis().show(); // 显示数据轴
					chart.getDataAxis().showAxisLabels();
					// 设置自定义线
					chart.setCustomLines(mCustomLineDataset);

				}
				// 重绘
				this.postInvalidate();
			}
		} catch (Exception e) {
			// Sets the interrupt flag again after an interrupted sleep or another failure, which
			// ends the animation early.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Only a finger lift moves the dynamic line, and a redraw happens only when the line
		// reports a change.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 如果视图处理过监听位置有关的操作，更新视图。
			if (chart.getDyLineVisible()) {
				chart.getDyLine().setCurrentXY(event.getX(), event.getY());
				if (chart.getDyLine().isInvalidate()) {
					this.invalidate();
				}
			}
			return true;
		}
		// Returning true for every action keeps the view receiving the rest of each gesture.
		return true;

	}

}
