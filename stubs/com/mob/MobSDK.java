// Stand-in for MobSDK (ShareSDK's core, not served): init only keeps the context; nothing signs in.
package com.mob;

import android.content.Context;

public class MobSDK {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static Context getContext() {
		return context;
	}
}
