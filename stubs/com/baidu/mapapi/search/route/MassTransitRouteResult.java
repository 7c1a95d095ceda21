// Stand-in for the Baidu search SDK's MassTransitRouteResult (Baidu SDKs are not served): this search is never made, so never delivered.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
