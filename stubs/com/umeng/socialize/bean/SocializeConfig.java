// Stand-in for the Umeng social SDK's configuration (not served): no SSO handler is ever registered, nothing signs in.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/** The SSO handler registered for a request code; none are registered, so null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
