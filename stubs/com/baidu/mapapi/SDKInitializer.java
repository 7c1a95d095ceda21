// Stand-in for the Baidu map SDK's SDKInitializer (Baidu SDKs are not served): remembers the application context; nothing is loaded or checked.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}
}
