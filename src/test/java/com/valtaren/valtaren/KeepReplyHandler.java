/*
 * Shadows the constructor of the library's ResponderHandler: it stores the given
 * AsyncHttpResponseHandler in the shadow, then runs the real constructor with that same argument,
 * so the handler stays strongly reachable for as long as the responder object lives.
 */
package com.valtaren.valtaren;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * loopj 1.4.4 holds a reply's handler only weakly once the request ends; a device's looper runs
 * it at once, Robolectric's only when the test idles, so a GC in between lost replies. This
 * shadow (registered for every test in robolectric.properties) keeps the handler until then.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class KeepReplyHandler {
	@RealObject
	private Object real;
	/**
	 * Written once in the constructor and never read; it matters only because it keeps the handler
	 * reachable.
	 */
	private AsyncHttpResponseHandler responder;

	@Implementation
	@SuppressWarnings("unchecked")
	protected void __constructor__(AsyncHttpResponseHandler responder) {
		this.responder = responder;
		// The shadowed constructor replaces the real one, so without this call the real
		// responder's own fields would stay unset.
		Shadow.invokeConstructor((Class<Object>) real.getClass(), real, ClassParameter.from(AsyncHttpResponseHandler.class, responder));
	}
}
