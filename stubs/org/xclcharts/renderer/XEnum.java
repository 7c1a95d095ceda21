// Stand-in for XCL-Charts' XEnum (not served): the constants TempView uses.
package org.xclcharts.renderer;

public class XEnum {

	public enum VerticalAlign {
		BOTTOM
	}

	public enum PanMode {
		HORIZONTAL
	}

	public enum AxisLocation {
		LEFT, TOP
	}

	public enum DotStyle {
		DOT, RING2, X
	}

	public enum AnchorStyle {
		CAPRECT
	}
}
