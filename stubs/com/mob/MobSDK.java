// Stand-in for MobSDK (ShareSDK's core, not served): init does nothing; nothing signs in.
package com.mob;

import android.content.Context;

public class MobSDK {

	/**
	 * Empty here, while MobSDK's init sets up the SDK.
	 */
	public static void init(Context ctx) {
	}
}
