// Stand-in for XCL-Charts' category (label) axis (not served): keeps its label settings.
package org.xclcharts.renderer.axis;

import org.xclcharts.renderer.XEnum;

public class CategoryAxis extends Axis {

	private float tickLabelRotateAngle;
	private XEnum.VerticalAlign verticalTickPosition;

	public void setTickLabelRotateAngle(float angle) {
		tickLabelRotateAngle = angle;
	}

	public void setVerticalTickPosition(XEnum.VerticalAlign position) {
		verticalTickPosition = position;
	}

	public float getTickLabelRotateAngle() {
		return tickLabelRotateAngle;
	}

	public XEnum.VerticalAlign getVerticalTickPosition() {
		return verticalTickPosition;
	}
}
