// Stand-in for the Baidu search SDK's BikingRouteResult (Baidu SDKs are not served): the routes found by a biking search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class BikingRouteResult extends SearchResult {

	private final List<BikingRouteLine> routeLines;

	BikingRouteResult(ERRORNO error, List<BikingRouteLine> routeLines) {
		this.error = error;
		this.routeLines = routeLines;
	}

	public List<BikingRouteLine> getRouteLines() {
		return routeLines;
	}
}
