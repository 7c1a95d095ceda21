// Stand-in for XCL-Charts' data (value) axis (not served): keeps its range and steps.
package org.xclcharts.renderer.axis;

public class DataAxis extends Axis {

	private double axisMax = 100d;
	private double axisMin = 0d;
	private double axisSteps = 10d;
	private double detailModeSteps = 1d;

	public void setAxisMax(double max) {
		axisMax = max;
	}

	public void setAxisMin(double min) {
		axisMin = min;
	}

	public void setAxisSteps(double steps) {
		axisSteps = steps;
	}

	public void setDetailModeSteps(double steps) {
		detailModeSteps = steps;
	}

	public double getAxisMax() {
		return axisMax;
	}

	public double getAxisMin() {
		return axisMin;
	}

	public double getAxisSteps() {
		return axisSteps;
	}

	public double getDetailModeSteps() {
		return detailModeSteps;
	}
}
