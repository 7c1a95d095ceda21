// Stand-in for the Baidu search SDK's RoutePlanSearch (Baidu SDKs are not served): routes are computed here from the two nodes (straight line, haversine distance, time by a speed per mode); RESULT_NOT_FOUND when a node has no position.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the SDK, which plans routes on its servers and can return several plans, this stub builds
 * one straight-line route at once from the two positions. It then only posts the answer to the
 * main thread.
 */
public class RoutePlanSearch {

	/** Speeds in metres per second. */
	private static final double WALK_SPEED = 1.2;
	private static final double BIKE_SPEED = 4.0;
	private static final double BUS_SPEED = 5.5;
	private static final double CAR_SPEED = 8.3;

	/** Up to this distance a transit search answers with walking only. */
	private static final int WALK_ONLY_DISTANCE = 1000;
	/** Longest walk to the stop, and the mean distance between stops. */
	private static final int MAX_WALK_TO_STOP = 500;
	private static final int STOP_SPACING = 800;

	private static final String[] HEADINGS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;
	private boolean mDestroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	/**
	 * The SDK answers from real bus and metro lines. Here a transit plan is only ever a walk, or a
	 * walk plus one made-up bus leg, timed at fixed speeds.
	 */
	public boolean transitSearch(TransitRoutePlanOption option) {
		if (mDestroyed || option == null) return false;
		LatLng from = location(option.from);
		LatLng to = location(option.to);
		final TransitRouteResult result;
		if (from == null || to == null) {
			result = new TransitRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, Collections.<TransitRouteLine>emptyList());
		} else {
			result = new TransitRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(transitLine(from, to)));
		}
		post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetTransitRouteResult(result);
			}
		});
		return true;
	}

	/**
	 * Unlike the SDK, this stub ignores the option's policy. The route is always one straight
	 * step, timed at CAR_SPEED.
	 */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (mDestroyed || option == null) return false;
		LatLng from = location(option.from);
		LatLng to = location(option.to);
		final DrivingRouteResult result;
		if (from == null || to == null) {
			result = new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, Collections.<DrivingRouteLine>emptyList());
		} else {
			RouteNode start = RouteNode.titleAndLocation("起点", from);
			RouteNode end = RouteNode.titleAndLocation("终点", to);
			int distance = distance(from, to);
			int bearing = bearing(from, to);
			DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep(
					"从起点向" + heading(bearing) + "方向行驶" + distance + "米，到达终点", start, end,
					distance, seconds(distance, CAR_SPEED));
			result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR,
					Collections.singletonList(new DrivingRouteLine(start, end, Collections.singletonList(step))));
		}
		post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}

	/**
	 * Unlike the SDK, the route is always one straight step from start to end, timed at
	 * BIKE_SPEED, and not a ridden path.
	 */
	public boolean bikingSearch(BikingRoutePlanOption option) {
		if (mDestroyed || option == null) return false;
		LatLng from = location(option.from);
		LatLng to = location(option.to);
		final BikingRouteResult result;
		if (from == null || to == null) {
			result = new BikingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, Collections.<BikingRouteLine>emptyList());
		} else {
			RouteNode start = RouteNode.titleAndLocation("起点", from);
			RouteNode end = RouteNode.titleAndLocation("终点", to);
			int distance = distance(from, to);
			int bearing = bearing(from, to);
			BikingRouteLine.BikingStep step = new BikingRouteLine.BikingStep(
					"从起点向" + heading(bearing) + "方向骑行" + distance + "米，到达终点", start, end,
					distance, seconds(distance, BIKE_SPEED));
			result = new BikingRouteResult(SearchResult.ERRORNO.NO_ERROR,
					Collections.singletonList(new BikingRouteLine(start, end, Collections.singletonList(step))));
		}
		post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetBikingRouteResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}

	/** Walk only when near; else walk to a stop on the way, then one bus to the end. */
	private static TransitRouteLine transitLine(LatLng from, LatLng to) {
		RouteNode start = RouteNode.titleAndLocation("起点", from);
		RouteNode end = RouteNode.titleAndLocation("终点", to);
		int distance = distance(from, to);
		List<TransitRouteLine.TransitStep> steps = new ArrayList<TransitRouteLine.TransitStep>();
		if (distance <= WALK_ONLY_DISTANCE) {
			steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING, null,
					"步行" + distance + "米，到达终点", start, end, distance, seconds(distance, WALK_SPEED)));
		} else {
			int walk = (int) Math.round(Math.min(MAX_WALK_TO_STOP, distance * 0.1));
			double f = walk / (double) distance;
			RouteNode stop = RouteNode.titleAndLocation("上车站", new LatLng(from.latitude + (to.latitude - from.latitude) * f,
					from.longitude + (to.longitude - from.longitude) * f));
			int ride = distance - walk;
			int stations = Math.max(1, (int) Math.round(ride / (double) STOP_SPACING));
			VehicleInfo bus = new VehicleInfo();
			bus.setTitle("公交(" + stations + "站)");
			steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING, null,
					"步行" + walk + "米，到达上车站", start, stop, walk, seconds(walk, WALK_SPEED)));
			steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE, bus,
					"乘坐公交，经过" + stations + "站，到达终点", stop, end, ride, seconds(ride, BUS_SPEED)));
		}
		return new TransitRouteLine(start, end, steps);
	}

	private void post(final Runnable delivery) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null) delivery.run();
			}
		});
	}

	private static LatLng location(PlanNode node) {
		return node == null ? null : node.getLocation();
	}

	private static int distance(LatLng from, LatLng to) {
		return (int) Math.round(DistanceUtil.getDistance(from, to));
	}

	private static int seconds(int metres, double speed) {
		return (int) Math.round(metres / speed);
	}

	/** Initial great-circle bearing, degrees clockwise from north. */
	private static int bearing(LatLng from, LatLng to) {
		double lat1 = Math.toRadians(from.latitude);
		double lat2 = Math.toRadians(to.latitude);
		double dLng = Math.toRadians(to.longitude - from.longitude);
		double y = Math.sin(dLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
		return ((int) Math.round(Math.toDegrees(Math.atan2(y, x))) + 360) % 360;
	}

	private static String heading(int bearing) {
		return HEADINGS[((bearing + 22) % 360) / 45];
	}
}
