/*
 * Stand-in for the Easemob chat SDK's EaseMobException (com.easemob.exceptions), part of the small chat
 * client in stubs/com/easemob: a failed call to the chat relay, with the error code the client gives it.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public EaseMobException(String message) {
		this(-1, message);
	}

	/** The client's error code (see com.easemob.chat.RelayClient). */
	public int getErrorCode() {
		return errorCode;
	}
}
