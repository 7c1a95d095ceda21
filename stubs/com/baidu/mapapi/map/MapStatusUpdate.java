// Stand-in for the Baidu map SDK's MapStatusUpdate (Baidu SDKs are not served): a change of the map's centre / zoom, applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

public final class MapStatusUpdate {

	static final float MIN_ZOOM = 4f;
	static final float MAX_ZOOM = 21f;

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	/** widthPx / heightPx: the map view's size, used to fit bounds. */
	MapStatus apply(MapStatus current, int widthPx, int heightPx) {
		if (bounds != null) {
			LatLng ne = bounds.northeast;
			LatLng sw = bounds.southwest;
			double spanX = DistanceUtil.getDistance(new LatLng(sw.latitude, sw.longitude), new LatLng(sw.latitude, ne.longitude));
			double spanY = DistanceUtil.getDistance(new LatLng(sw.latitude, sw.longitude), new LatLng(ne.latitude, sw.longitude));
			double metresPerPixel = Math.max(spanX / Math.max(widthPx, 1), spanY / Math.max(heightPx, 1)) * 1.2;
			// Zoom 18 shows about one metre per pixel; each level doubles the scale.
			float fitZoom = metresPerPixel <= 0 ? MAX_ZOOM : (float) (18 - Math.log(metresPerPixel) / Math.log(2));
			return new MapStatus(bounds.getCenter(), Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fitZoom)));
		}
		LatLng newTarget = target != null ? target : current.target;
		float newZoom = zoom >= 0 ? Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)) : current.zoom;
		return new MapStatus(newTarget, newZoom);
	}
}
