// Stand-in for XCL-Charts' plot clip extension (not served): extra plot length past the edges.
package org.xclcharts.renderer.plot;

public class PlotClipExt {

	public void setExtRight(float value) {
	}
}
