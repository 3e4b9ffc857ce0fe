/*
 * Exception that carries a failure category as an int code: network, server, status, no data,
 * parse or unknown. Some constructors take the code directly. Others derive it from the class and
 * message of a wrapped exception and keep 0 when no rule matches. getType returns the code.
 */
package com.dorvonia.protocol.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class ProtocolException extends Exception {
	private static final long serialVersionUID = -7834803667002120167L;
	/**
	 * Each code is a distinct power of two, from 1 up to 128.
	 */
	public static final int EX_NETWORK = 1;
	public static final int EX_SERVER = 2;
	public static final int EX_STATUS = 4;
	public static final int EX_NODATA = 8;
	public static final int EX_PARSE = 16;
	public static final int EX_UNKNOWN = 128;
	/**
	 * 0 means no category was given or derived.
	 */
	private int type = 0;
	public ProtocolException(final int type) {
		super();
		this.type = type;
	}

	public ProtocolException(final Exception exception) {
		super(exception.getMessage(), exception);
		try {
			// Encoding failures get EX_PARSE; every other IOException subtype, timeouts included,
			// gets EX_NETWORK. Anything that matches no test keeps 0.
			if (exception instanceof UnsupportedEncodingException)
				type = EX_PARSE;
			else if (exception instanceof IOException
					|| exception instanceof NullPointerException)
				type = EX_NETWORK;
			else if (exception instanceof ConnectTimeoutException
					|| exception instanceof SocketTimeoutException
					|| exception == null || exception.getMessage() == null
					|| exception.getMessage().trim().length() == 0)
				type = EX_SERVER;
		} catch (final Exception e) {
		}
	}

	public ProtocolException(final String detailMessage, final int type) {
		super(detailMessage);
		this.type = type;
	}

	public ProtocolException(final String detailMessage, final Exception e) {
		super(detailMessage, e);
		try {
			// Unlike the one-argument form, this tests specific connection classes, so a plain
			// IOException keeps 0. An UnsupportedEncodingException also keeps 0, unless its
			// message is null or blank, since it matches no network class. For example, wrapping
			// new SocketTimeoutException("read") gives EX_SERVER, and new RuntimeException("boom")
			// gives 0.
			if (e instanceof HttpHostConnectException
					|| e instanceof ConnectException
					|| e instanceof UnknownHostException
					|| e instanceof SocketException
					|| e instanceof NullPointerException
					|| e instanceof ClientProtocolException
					)
				type = EX_NETWORK;
			else if (e instanceof ConnectTimeoutException
					|| e instanceof SocketTimeoutException
					|| e == null || e.getMessage() == null
					|| e.getMessage().trim().length() == 0)
				type = EX_SERVER;
		} catch (final Exception e2) {
		}
	}

	/**
	 * These two constructors store the given code without inspecting the cause.
	 */
	public ProtocolException(final String detailMessage,
			final Throwable throwable, final int type) {
		super(detailMessage, throwable);
		this.type = type;
	}
	public ProtocolException(final Throwable throwable, final int type) {
		super(throwable);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
