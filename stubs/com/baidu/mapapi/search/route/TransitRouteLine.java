// Stand-in for the Baidu search SDK's TransitRouteLine (Baidu SDKs are not served): a transit route made of walking and bus steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

/**
 * A static LatLng helper gives a great-circle distance in metres, or -1 when either point is null.
 */
public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	TransitRouteLine(RouteNode starting, RouteNode terminal, List<TransitStep> steps) {
		super(starting, terminal, steps);
	}

	public static class TransitStep extends RouteStep {

		public enum TransitRouteStepType {
			BUSLINE,
			SUBWAY,
			WAKLING
		}

		private final TransitRouteStepType stepType;
		private final VehicleInfo vehicleInfo;

		TransitStep(TransitRouteStepType stepType, VehicleInfo vehicleInfo, String instructions,
				RouteNode entrance, RouteNode exit, int distance, int duration) {
			super(instructions, entrance, exit, distance, duration);
			this.stepType = stepType;
			this.vehicleInfo = vehicleInfo;
		}

		public TransitRouteStepType getStepType() {
			return stepType;
		}

		public VehicleInfo getVehicleInfo() {
			return vehicleInfo;
		}
	}
}
