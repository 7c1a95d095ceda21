// Stand-in for the Baidu search SDK's RouteStep (Baidu SDKs are not served): one leg of a route with its length (m), time (s) and points.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {

	protected int distance;
	protected int duration;
	protected List<LatLng> wayPoints;

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
