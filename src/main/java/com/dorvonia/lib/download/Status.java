/*
 * States an item moves through; toString appends the code, giving "RUNNING(2)".
 */
package com.dorvonia.lib.download;

public enum Status {

	PENDING(1), RUNNING(2), PAUSED(3), SUCCESS(4), FAILED(5);

	private int status;

	private Status(int status) {
		this.status = status;
	}

	public String toString() {
		return super.toString() + "(" + status + ")";
	}

}
