// Stand-in for the Baidu location SDK's LocationClient (Baidu SDKs are not served): reports the position set by the system properties baidu.location.lat / baidu.location.lng (default: Beijing, Tiananmen) once on start().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String DEFAULT_LAT = "39.915119";
	private static final String DEFAULT_LNG = "116.403963";
	/** Accuracy radius reported with each position, in metres. */
	private static final float RADIUS = 30f;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
	}

	/**
	 * Ignored here; the real client applies the option, repeating reports every scan span.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		if (mStarted) return;
		mStarted = true;
		report();
	}

	public void stop() {
		mStarted = false;
	}

	private void report() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) return;
				BDLocation location = new BDLocation(
						Double.parseDouble(System.getProperty("baidu.location.lat", DEFAULT_LAT)),
						Double.parseDouble(System.getProperty("baidu.location.lng", DEFAULT_LNG)), RADIUS);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
