// Stand-in for the Baidu search SDK's RouteNode (Baidu SDKs are not served): a named point of a route (start, end, step entrance / exit).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

	private String title;
	private LatLng location;

	public static RouteNode location(LatLng location) {
		return titleAndLocation(null, location);
	}

	public static RouteNode titleAndLocation(String title, LatLng location) {
		RouteNode node = new RouteNode();
		node.title = title;
		node.location = location;
		return node;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getLocation() {
		return location;
	}
}
