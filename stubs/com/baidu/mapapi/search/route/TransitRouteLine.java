// Stand-in for the Baidu search SDK's TransitRouteLine (Baidu SDKs are not served): a transit route made of walking and bus steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.Arrays;
import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	TransitRouteLine(RouteNode starting, RouteNode terminal, List<TransitStep> steps) {
		this.starting = starting;
		this.terminal = terminal;
		this.steps = steps;
		for (TransitStep step : steps) {
			distance += step.getDistance();
			duration += step.getDuration();
		}
	}

	public static class TransitStep extends RouteStep {

		public enum TransitRouteStepType {
			BUSLINE,
			SUBWAY,
			WAKLING
		}

		private final TransitRouteStepType stepType;
		private final VehicleInfo vehicleInfo;
		private final String instructions;
		private final RouteNode entrance;
		private final RouteNode exit;

		TransitStep(TransitRouteStepType stepType, VehicleInfo vehicleInfo, String instructions,
				RouteNode entrance, RouteNode exit, int distance, int duration) {
			this.stepType = stepType;
			this.vehicleInfo = vehicleInfo;
			this.instructions = instructions;
			this.entrance = entrance;
			this.exit = exit;
			this.distance = distance;
			this.duration = duration;
			this.wayPoints = Arrays.asList(entrance.getLocation(), exit.getLocation());
		}

		public TransitRouteStepType getStepType() {
			return stepType;
		}

		public VehicleInfo getVehicleInfo() {
			return vehicleInfo;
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
	}
}
