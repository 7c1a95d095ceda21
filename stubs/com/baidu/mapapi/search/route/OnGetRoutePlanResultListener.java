// Stand-in for the Baidu search SDK's OnGetRoutePlanResultListener (Baidu SDKs are not served): answered on the main thread.
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetMassTransitRouteResult(MassTransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);

	void onGetIndoorRouteResult(IndoorRouteResult result);

	void onGetBikingRouteResult(BikingRouteResult result);
}
