/*
 * Sends a request object to the server and turns the reply into a typed result or a classified
 * ProtocolException for a ServiceCallback. request logs the URL and parameters, then posts the
 * parameters through HttpUtil. The flag from in.hasFile() goes with them. The anonymous
 * HttpStringCallback forwards onFinish, parses a successful body with Json into cls, and maps
 * failures to exception kinds. parseUrl joins a relative path to a server base taken from a system
 * property.
 */
package com.dorvonia.gcwds.framework;

import android.text.TextUtils;

import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.lib.http.HttpStringCallback;
import com.dorvonia.lib.http.HttpUtil;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.Result;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class BaseProtocolService {
	private static final String TAG = "BaseProtocolService";

	/**
	 * in must not be null, because its parameters are read for logging before the post; callback
	 * may be null, and then responses are only logged.
	 */
	public static <T extends Result> void request(final String url, Result in, final Class<T> cls, final ServiceCallback<T> callback) {
		Console.d(TAG, "request url: [" + url + "] " + parseUrl(url));
		Console.d(TAG, "request params: " + in.toRequestParam().toString());
		final long start = System.currentTimeMillis();
		HttpUtil.post(parseUrl(url), in.toRequestParam(), in.hasFile(), new HttpStringCallback() {
			@Override
			public void onFinish() {
				if (callback != null)
					callback.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Console.d(TAG, "success, time used in url: [" + url + "] " + (System.currentTimeMillis() - start));
				Console.d(TAG, "success, content is " + content);
				if (callback != null) {
					// A null or whitespace-only body counts as EX_NODATA even when the status was
					// a success.
					if (content == null || content.trim().length() == 0) {
						callback.onFail(url, new ProtocolException(ProtocolException.EX_NODATA), content);
						return;
					}
					T obj = null;
					try {
						// A parse that throws and a parse that returns null both end as EX_PARSE,
						// with the raw content passed along.
						obj = (T) Json.parse(content, cls);
					} catch (Exception e) {
						callback.onFail(url, new ProtocolException(ProtocolException.EX_PARSE), content);
						return;
					}

					if (obj != null)
						callback.onSuccess(obj);
					else
						callback.onFail(url, new ProtocolException(ProtocolException.EX_PARSE), content);
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Console.d(TAG, "failure, time used in url: [" + url + "] " + (System.currentTimeMillis() - start));
				if (callback != null) {
					ProtocolException baseException;
					// Example: 404 or 150 gives EX_STATUS; a status such as 0 with empty content
					// gives EX_NODATA; with content and an IOException it gives EX_SERVER; any
					// other error gives EX_UNKNOWN.
					if (statusCode >= 400 || (statusCode < 200 && statusCode >= 100))
						baseException = new ProtocolException(error.getMessage(), error, ProtocolException.EX_STATUS);
					else {
						if (TextUtils.isEmpty(content))
							baseException = new ProtocolException(error.getMessage(), ProtocolException.EX_NODATA);
						else if (error instanceof UnsupportedEncodingException || error instanceof IOException) 
							baseException = new ProtocolException(error.getMessage(), ProtocolException.EX_SERVER);
						else
							baseException = new ProtocolException(error.getMessage(), ProtocolException.EX_UNKNOWN);
					}
					callback.onFail(url, baseException, content);
				}
			}
		});
	}

	public static String parseUrl(String url) {
		// The gcwds.server property overrides the fallback base; "user/login" becomes that base
		// followed by "/user/login".
		return System.getProperty("gcwds.server", "https://pc.example") + "/" + url;
	}

}
