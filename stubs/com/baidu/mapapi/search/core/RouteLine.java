// Stand-in for the Baidu search SDK's RouteLine (Baidu SDKs are not served): a whole route, its start, end, steps, length (m) and time (s).
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {

	protected RouteNode starting;
	protected RouteNode terminal;
	protected List<T> steps;
	protected int distance;
	protected int duration;
	protected String title;

	protected RouteLine(RouteNode starting, RouteNode terminal, List<T> steps) {
		this.starting = starting;
		this.terminal = terminal;
		this.steps = steps;
		for (T step : steps) {
			distance += step.getDistance();
			duration += step.getDuration();
		}
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public List<T> getAllStep() {
		return steps;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	public String getTitle() {
		return title;
	}
}
