// Stand-in for XCL-Charts' category (label) axis (not served): takes its label settings.
package org.xclcharts.renderer.axis;

import org.xclcharts.renderer.XEnum;

public class CategoryAxis extends Axis {

	public void setTickLabelRotateAngle(float angle) {
	}

	public void setVerticalTickPosition(XEnum.VerticalAlign position) {
	}
}
