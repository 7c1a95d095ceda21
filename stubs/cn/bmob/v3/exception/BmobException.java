// Stand-in for the Bmob SDK's BmobException (its cloud cannot be reached): an error code and message handed to the listeners.
package cn.bmob.v3.exception;

public class BmobException extends Exception {

	/**
	 * No getErrorCode() here, unlike the SDK's BmobException.
	 */
	private final int errorCode;

	public BmobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "errorCode:" + errorCode + ",errorMsg:" + getMessage();
	}
}
