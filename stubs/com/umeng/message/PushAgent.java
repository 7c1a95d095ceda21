// Stand-in for the Umeng push SDK's PushAgent (not served): no sign-in and no push channel, so the device never registers and nothing is sent.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

	private static PushAgent instance;

	private final Context context;
	private UmengNotificationClickHandler notificationClickHandler;
	private IUmengRegisterCallback registerCallback;
	private boolean enabled;
	/** The id the push service would assign; there is no service, so it stays empty. */
	String registrationId = "";
	private final Map<String, String> aliases = new HashMap<String, String>();

	private PushAgent(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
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
	 * the device; no service is reachable here, so it is kept and never called.
	 */
	public void enable(IUmengRegisterCallback callback) {
		this.enabled = true;
		this.registerCallback = callback;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Keeps the alias; it cannot be sent because the device is not registered, so answers false. */
	public boolean addAlias(String alias, String aliasType) {
		aliases.put(aliasType, alias);
		return registrationId.length() > 0;
	}

	public String getAlias(String aliasType) {
		return aliases.get(aliasType);
	}
}
