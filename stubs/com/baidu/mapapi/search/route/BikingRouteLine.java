// Stand-in for the Baidu search SDK's BikingRouteLine (Baidu SDKs are not served): a biking route made of steps with instructions.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class BikingRouteLine extends RouteLine<BikingRouteLine.BikingStep> {

	BikingRouteLine(RouteNode starting, RouteNode terminal, List<BikingStep> steps) {
		super(starting, terminal, steps);
	}

	public static class BikingStep extends RouteStep {

		BikingStep(String instructions, RouteNode entrance, RouteNode exit, int distance, int duration) {
			super(instructions, entrance, exit, distance, duration);
		}
	}
}
