// Stand-in for the Baidu search SDK's DrivingRouteLine (Baidu SDKs are not served): a driving route made of steps with instructions and direction.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.Arrays;
import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

	DrivingRouteLine(RouteNode starting, RouteNode terminal, List<DrivingStep> steps) {
		this.starting = starting;
		this.terminal = terminal;
		this.steps = steps;
		for (DrivingStep step : steps) {
			distance += step.getDistance();
			duration += step.getDuration();
		}
	}

	public static class DrivingStep extends RouteStep {

		private final String instructions;
		private final RouteNode entrance;
		private final RouteNode exit;
		private final int direction;

		DrivingStep(String instructions, RouteNode entrance, RouteNode exit, int direction, int distance, int duration) {
			this.instructions = instructions;
			this.entrance = entrance;
			this.exit = exit;
			this.direction = direction;
			this.distance = distance;
			this.duration = duration;
			this.wayPoints = Arrays.asList(entrance.getLocation(), exit.getLocation());
		}

		public String getInstructions() {
			return instructions;
		}

		public RouteNode getEntrance() {
			return entrance;
		}

		public RouteNode getExit() {
			return exit;
		}

		/** Heading in degrees clockwise from north. */
		public int getDirection() {
			return direction;
		}
	}
}
