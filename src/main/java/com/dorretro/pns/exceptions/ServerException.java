/*
 * Checked exception with an optional message and no behavior beyond Exception's own.
 */
package com.dorretro.pns.exceptions;

public class ServerException extends Exception {
	static final long serialVersionUID = -12345L;

	public ServerException() {
		super();
	}

	public ServerException(String content) {
		super(content);
	}

}
