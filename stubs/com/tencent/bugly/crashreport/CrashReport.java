// Stand-in for Tencent Bugly's crash reporting (the served AAR ends the whole JVM on any uncaught
// exception in a background thread, which takes a Robolectric test run down with it): nothing is
// uploaded; caught exceptions are logged.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	private static String appId;

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		CrashReport.appId = appId;
	}

	public static void postCatchedException(Throwable throwable) {
		// Only logged here, while Bugly uploads it as a report.
		Log.w("CrashReport", "caught exception (app " + appId + ")", throwable);
	}
}
