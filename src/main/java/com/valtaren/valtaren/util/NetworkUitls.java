/*
 * Answers whether the device has a connected active network, and whether that network is Wi-Fi, by
 * asking ConnectivityManager. One variant also shows a short toast when there is no network. Every
 * check goes through getActiveNetworkInfo, which yields null for a null context or a missing
 * service, so each check then reports false.
 */
package com.valtaren.valtaren.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 网络状态判断
 */
public class NetworkUitls {
	private static NetworkUitls instance;

	private NetworkUitls() {
	}

	public static synchronized NetworkUitls getInstance() {
		if (instance == null) {
			instance = new NetworkUitls();
		}
		return instance;
	}

	/**
	 * 网络是否可用，不可用时提示用户
	 */
	public boolean isNetworkConnected(Context context) {
		boolean connected = isNetworkConnectedNoTip(context);
		if (!connected && context != null) {
			// The toast appears later on the main thread, so it is handed the application context
			// instead of the caller's context, which may already be gone by then.
			final Context appContext = context.getApplicationContext();
			// 可能在非主线程调用，提示统一放到主线程
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(appContext, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return connected;
	}

	/**
	 * 网络是否可用，不提示
	 */
	public boolean isNetworkConnectedNoTip(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前是否为WiFi网络
	 */
	public boolean isWiFi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// The type is tested only after isConnected, so a Wi-Fi network that is still connecting
		// counts as not Wi-Fi.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return null;
		}
		return manager.getActiveNetworkInfo();
	}
}
