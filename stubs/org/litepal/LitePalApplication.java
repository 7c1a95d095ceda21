// Stand-in for LitePal's LitePalApplication (the LitePal ORM is not served): an Application that hands its context to the DataSupport stand-in.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context sContext;

	public LitePalApplication() {
		sContext = this;
	}

	/**
	 * Returns null when no LitePalApplication instance has been made yet, whereas LitePal's
	 * getContext throws an exception.
	 */
	public static Context getContext() {
		return sContext;
	}
}
