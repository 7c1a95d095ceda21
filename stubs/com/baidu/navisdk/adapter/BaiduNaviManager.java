// Stand-in for the Baidu navigation SDK's BaiduNaviManager (Baidu SDKs are not served): init reports start, the key check and success; a route plan of two or more nodes reports success (the caller's listener decides what opens).
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final String API_KEY_META = "com.baidu.lbsapi.API_KEY";

	private static final BaiduNaviManager sInstance = new BaiduNaviManager();

	private boolean mInited;

	public static BaiduNaviManager getInstance() {
		return sInstance;
	}

	/** Succeeds when a folder is given; the key check reports whether the manifest names a Baidu API key. */
	public void init(final Activity activity, final String sdcardRootPath, final String appFolderName,
			final NaviInitListener listener, Object ttsCallback, Handler ttsStateMsgHandler, Object ttsStateListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.initStart();
				// The key is only checked for being present in the manifest, while the Baidu
				// navigation SDK checks it with Baidu's server.
				String key = apiKey(activity);
				if (listener != null) {
					if (key != null && key.length() > 0) listener.onAuthResult(0, "");
					else listener.onAuthResult(1, "未配置" + API_KEY_META);
				}
				mInited = sdcardRootPath != null && appFolderName != null;
				if (listener != null) {
					if (mInited) listener.initSuccess();
					else listener.initFailed();
				}
			}
		});
	}

	/** Reports success for two or more nodes after a successful init, else failure. */
	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
			final RoutePlanListener listener) {
		// Only a finished init and the node count decide here, while the navigation SDK plans an
		// actual route first.
		final boolean planned = mInited && nodes != null && nodes.size() >= 2;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (planned) listener.onJumpToNavigator();
				else listener.onRoutePlanFailed();
			}
		});
		return planned;
	}

	private static String apiKey(Activity activity) {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			return meta == null ? null : meta.getString(API_KEY_META);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
