// Stand-in for the Baidu map SDK's PolylineOptions (Baidu SDKs are not served): points and colour of a line to add; width and z-index are taken and not drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

	private List<LatLng> points;
	private int color = 0xff000000;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	/**
	 * Width and z-index are ignored here, while the SDK draws the line at this width and stacking
	 * order.
	 */
	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (points == null || points.size() < 2) throw new IllegalArgumentException("when you add polyline, you must at least supply 2 points");
		Polyline polyline = new Polyline();
		polyline.points = new ArrayList<LatLng>(points);
		polyline.color = color;
		return polyline;
	}
}
