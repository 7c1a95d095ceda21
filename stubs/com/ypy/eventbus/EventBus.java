// Stand-in for com.ypy.eventbus.EventBus (a repackaged greenrobot EventBus, not served): hands every call on to de.greenrobot.event.EventBus 2.4.0.
package com.ypy.eventbus;

public class EventBus {

	private static volatile EventBus defaultInstance;

	private final de.greenrobot.event.EventBus bus;

	private EventBus(de.greenrobot.event.EventBus bus) {
		this.bus = bus;
	}

	public static EventBus getDefault() {
		if (defaultInstance == null) {
			synchronized (EventBus.class) {
				if (defaultInstance == null) {
					// Wraps greenrobot's default bus, so events are shared with
					// de.greenrobot.event, unlike the repackaged library.
					defaultInstance = new EventBus(de.greenrobot.event.EventBus.getDefault());
				}
			}
		}
		return defaultInstance;
	}

	public void register(Object subscriber) {
		bus.register(subscriber);
	}

	public void unregister(Object subscriber) {
		bus.unregister(subscriber);
	}

	public void post(Object event) {
		bus.post(event);
	}
}
