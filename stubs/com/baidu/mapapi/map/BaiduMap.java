// Stand-in for the Baidu map SDK's BaiduMap (Baidu SDKs are not served): keeps the overlays, map status and info window of a MapView; nothing is rendered.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mMapView;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	/** The SDK opens on Beijing at zoom 12. */
	private MapStatus mMapStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
	private InfoWindow mInfoWindow;
	private OnMarkerClickListener mMarkerClickListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		mOverlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : mOverlays) {
			overlay.map = null;
		}
		mOverlays.clear();
		hideInfoWindow();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		int width = mMapView.getWidth() > 0 ? mMapView.getWidth() : 1080;
		int height = mMapView.getHeight() > 0 ? mMapView.getHeight() : 1500;
		mMapStatus = update.apply(mMapStatus, width, height);
	}

	/** No animation here: the change is applied at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/**
	 * No-op here; the SDK's map turns its location layer on or off.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** Nothing is drawn, so the position is not kept. */
	public void setMyLocationData(MyLocationData data) {
	}

	/** The info window's view is put on the MapView (centred, moved up by its offset) so it can be seen and clicked. */
	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		mInfoWindow = infoWindow;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		infoWindow.view.setTranslationY(infoWindow.yOffset);
		mMapView.addView(infoWindow.view, params);
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mMapView.removeView(mInfoWindow.view);
			mInfoWindow = null;
		}
	}

	// ---- stand-in only: what a tap on the map would do and show, for the host's tests ----

	/** The overlays now on the map, oldest first. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	/** A tap on the marker: hands it to the marker click listener; false when nobody consumes it. */
	public boolean clickMarker(Marker marker) {
		return mOverlays.contains(marker) && mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}
}
