// Stand-in for the Baidu map SDK's MarkerOptions (Baidu SDKs are not served): position and extra info of a marker to add; icon and z-index are taken and not drawn.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private Bundle extraInfo;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * The icon and z-index are dropped here and nothing is drawn, while the SDK draws the marker
	 * with this image and stacking order.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (position == null) throw new IllegalStateException("when you add marker, you must set the position");
		Marker marker = new Marker();
		marker.position = position;
		marker.extraInfo = extraInfo;
		return marker;
	}
}
