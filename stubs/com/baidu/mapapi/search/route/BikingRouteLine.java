// Stand-in for the Baidu search SDK's BikingRouteLine (Baidu SDKs are not served): a biking route made of steps with instructions and direction.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.Arrays;
import java.util.List;

public class BikingRouteLine extends RouteLine<BikingRouteLine.BikingStep> {

	BikingRouteLine(RouteNode starting, RouteNode terminal, List<BikingStep> steps) {
		this.starting = starting;
		this.terminal = terminal;
		this.steps = steps;
		for (BikingStep step : steps) {
			distance += step.getDistance();
			duration += step.getDuration();
		}
	}

	public static class BikingStep extends RouteStep {

		private final String instructions;
		private final RouteNode entrance;
		private final RouteNode exit;
		private final int direction;

		BikingStep(String instructions, RouteNode entrance, RouteNode exit, int direction, int distance, int duration) {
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
