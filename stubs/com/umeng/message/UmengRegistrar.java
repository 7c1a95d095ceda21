// Stand-in for the Umeng push SDK's UmengRegistrar (not served): the device never registers, so the id is empty.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return PushAgent.getInstance(context).registrationId;
	}
}
