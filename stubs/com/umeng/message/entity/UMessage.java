// Stand-in for the Umeng push SDK's message entity (not served): the fields the app reads; a test builds one to hand to the click handler.
package com.umeng.message.entity;

public class UMessage {

	/** Notification body text. */
	public String text;

	public UMessage(String text) {
		this.text = text;
	}
}
