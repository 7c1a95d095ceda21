/*
 * Base for groups of map overlays. A subclass supplies OverlayOptions through getOverlayOptions,
 * and addToMap turns them into Overlay objects and records them in mOverlayList. removeFromMap,
 * zoomToSpan and isOwnOverlay act only on that recorded list. Because addToMap clears its earlier
 * overlays first, repeated calls replace the drawing rather than stack it. The static
 * routeOverlayOptions builds the route drawing shared by the route subclasses.
 */
package com.valtaren.valtaren.baidumap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图覆盖物的管理：子类给出要画的覆盖物（标记、折线），这里负责加到地图、移除和缩放到全部可见。
 * 可作为地图的标记点击监听。
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	protected BaiduMap mBaiduMap;
	/**
	 * Holds exactly the overlays this instance last added. It is the ownership record used for
	 * removal, zooming and click filtering.
	 */
	private List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/**
	 * 要加到地图上的覆盖物
	 */
	public abstract List<OverlayOptions> getOverlayOptions();

	/**
	 * 把覆盖物加到地图上（先移除本对象之前加的）
	 */
	public final void addToMap() {
		if (mBaiduMap == null) {
			return;
		}
		// Removing first keeps mOverlayList in step with the map, so a second call does not leave
		// the old drawing behind.
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options == null) {
			return;
		}
		for (OverlayOptions option : options) {
			mOverlayList.add(mBaiduMap.addOverlay(option));
		}
	}

	/**
	 * 移除本对象加到地图上的覆盖物
	 */
	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}

	/**
	 * 缩放地图，使所有覆盖物都在视野内
	 */
	public void zoomToSpan() {
		// With nothing added there are no points to bound, so the map view is left unchanged.
		if (mBaiduMap == null || mOverlayList.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Overlay overlay : mOverlayList) {
			// Only markers and polylines add points, and other overlay kinds are ignored when
			// computing the bounds.
			if (overlay instanceof Marker) {
				builder.include(((Marker) overlay).getPosition());
			} else if (overlay instanceof Polyline) {
				for (LatLng point : ((Polyline) overlay).getPoints()) {
					builder.include(point);
				}
			}
		}
		LatLngBounds bounds = builder.build();
		if (bounds != null) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		}
	}

	/**
	 * 判断标记是否是本对象加的
	 */
	protected boolean isOwnOverlay(Overlay overlay) {
		return mOverlayList.contains(overlay);
	}

	/**
	 * 路线的覆盖物：起点、终点标记和沿各段途经点的一条折线
	 */
	protected static List<OverlayOptions> routeOverlayOptions(RouteLine<?> routeLine,
			BitmapDescriptor startMarker, BitmapDescriptor terminalMarker, int lineColor) {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (routeLine == null) {
			return options;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		if (routeLine.getAllStep() != null) {
			for (RouteStep step : routeLine.getAllStep()) {
				if (step.getWayPoints() == null) {
					continue;
				}
				for (LatLng point : step.getWayPoints()) {
					// 相邻两段首尾相接的点只取一次
					if (point != null && (points.isEmpty() || !samePoint(points.get(points.size() - 1), point))) {
						points.add(point);
					}
				}
			}
		}
		// A line needs at least two points. A route whose steps collapse to a single point is
		// drawn with markers only.
		if (points.size() >= 2) {
			options.add(new PolylineOptions().points(points).width(10).color(lineColor).zIndex(0));
		}
		if (routeLine.getStarting() != null && routeLine.getStarting().getLocation() != null) {
			// Markers get zIndex 10 against the line's 0, so the start and end icons stay above
			// the route.
			options.add(new MarkerOptions().position(routeLine.getStarting().getLocation())
					.icon(startMarker).zIndex(10));
		}
		if (routeLine.getTerminal() != null && routeLine.getTerminal().getLocation() != null) {
			options.add(new MarkerOptions().position(routeLine.getTerminal().getLocation())
					.icon(terminalMarker).zIndex(10));
		}
		return options;
	}

	private static boolean samePoint(LatLng a, LatLng b) {
		// Exact double comparison: only identical coordinates count as the same, so nearly equal
		// points are both kept.
		return a.latitude == b.latitude && a.longitude == b.longitude;
	}
}
