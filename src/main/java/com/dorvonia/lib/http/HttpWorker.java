package com.dorvonia.lib.http;

/**
 * Base of the HTTP threads. Only GET requests may be answered from the cache.
 */
public class HttpWorker extends Thread {

	protected boolean useCache(String method, String file) {
		return "get".equals(method);
	}
}
