// Stand-in for the Baidu search SDK's RouteStep (Baidu SDKs are not served): one leg of a route with its instructions, length (m), time (s) and points.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.List;

public class RouteStep {

	private final String instructions;
	private final int distance;
	private final int duration;
	private final List<LatLng> wayPoints;

	protected RouteStep(String instructions, RouteNode entrance, RouteNode exit, int distance, int duration) {
		this.instructions = instructions;
		this.distance = distance;
		this.duration = duration;
		this.wayPoints = Arrays.asList(entrance.getLocation(), exit.getLocation());
	}

	public String getInstructions() {
		return instructions;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * Holds only the entrance and exit positions in this stub, while the SDK gives the points
	 * along the whole step.
	 */
	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
