/*
 * Draws a cycling route on a Baidu map. setData stores the route line, and when
 * OverlayManager.addToMap asks for overlays, getOverlayOptions passes it to the shared
 * routeOverlayOptions builder with both marker icons and this class's line colour. Call setData
 * before addToMap, since a null route gives no overlays.
 */
package com.valtaren.valtaren.baidumap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.valtaren.valtaren.R;

import java.util.List;

/**
 * 骑行路线的覆盖物：起点、终点标记和路线折线。起终点图标可由子类覆盖。
 */
public class BikingRouteOverlay extends OverlayManager {

	private BikingRouteLine mRouteLine = null;

	public BikingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(BikingRouteLine routeLine) {
		this.mRouteLine = routeLine;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return routeOverlayOptions(mRouteLine, getStartMarker(), getTerminalMarker(), 0xAAFF6600);
	}

	/**
	 * 起点图标
	 */
	public BitmapDescriptor getStartMarker() {
		return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
	}

	/**
	 * 终点图标
	 */
	public BitmapDescriptor getTerminalMarker() {
		return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves marker clicks unconsumed, so the map's default handling goes on.
		return false;
	}
}
