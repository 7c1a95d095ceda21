// Stand-in for the Baidu map SDK's PolylineOptions (Baidu SDKs are not served): points, width, colour, z-index and extra info of a line to add.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

	private List<LatLng> points;
	private int width = 5;
	private int color = 0xff000000;
	private int zIndex;
	private Bundle extraInfo;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public PolylineOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (points == null || points.size() < 2) throw new IllegalArgumentException("when you add polyline, you must at least supply 2 points");
		Polyline polyline = new Polyline();
		polyline.points = new ArrayList<LatLng>(points);
		polyline.width = width;
		polyline.color = color;
		polyline.zIndex = zIndex;
		polyline.extraInfo = extraInfo;
		return polyline;
	}
}
