/*
 * Two user kinds with int codes, which User.userType stores as ints.
 */
package com.valtaren.valtaren.model;

public enum UserType {
	patient(1), doctor(2);

	private UserType(int value) {
		this._value = value;
	}

	private int _value;

	public int value() {
		return _value;
	}
}
