// Stand-in for the Umeng push SDK's PushAgent (not served): no sign-in and no push channel, so the device never registers and nothing is sent.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	private UmengNotificationClickHandler notificationClickHandler;
	/** The id the push service would assign; there is no service, so it stays empty. */
	String registrationId = "";

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.notificationClickHandler = handler;
	}

	/** The handler set by the app; a test hands it a UMessage to play a notification click. */
	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}

	/**
	 * Turns push on. The callback would get the registration id once the push service registers
	 * the device; no service is reachable here, so it is never called.
	 */
	public void enable(IUmengRegisterCallback callback) {
	}

	/** The alias cannot be sent while the device is not registered, so answers false. */
	public boolean addAlias(String alias, String aliasType) {
		return registrationId.length() > 0;
	}
}
