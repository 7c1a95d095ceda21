// Stand-in for XCL-Charts' data (value) axis (not served): keeps its range.
package org.xclcharts.renderer.axis;

public class DataAxis extends Axis {

	private double axisMax = 100d;
	private double axisMin = 0d;

	public void setAxisMax(double max) {
		axisMax = max;
	}

	public void setAxisMin(double min) {
		axisMin = min;
	}

	/**
	 * Ignored here, whereas XCL-Charts spaces the ticks by this step.
	 */
	public void setAxisSteps(double steps) {
	}

	public void setDetailModeSteps(double steps) {
	}

	public double getAxisMax() {
		return axisMax;
	}

	public double getAxisMin() {
		return axisMin;
	}
}
