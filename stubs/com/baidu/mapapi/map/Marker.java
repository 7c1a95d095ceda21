// Stand-in for the Baidu map SDK's Marker (Baidu SDKs are not served): a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	LatLng position;

	public LatLng getPosition() {
		return position;
	}
}
