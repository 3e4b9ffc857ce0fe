/*
 * Static entry points that start a new worker thread for each call and return at once. Results
 * arrive only through the callback, on that worker thread.
 */
package com.dorvonia.lib.http;

import com.dorvonia.protocol.utils.NameValue;

import java.util.List;

public class HttpUtil {
	
    public static void post(String url,
            List<NameValue> postParameters,
            boolean hasFile,
            HttpStringCallback callback) {
        new HttpPostWorker(url, postParameters, hasFile, callback).start();
    }
    
    public static void get(String url,
            List<NameValue> parameters,
            HttpStringCallback callback) {
        new HttpGetWorker(url, parameters, callback).start();
    }
    
    /**
     * Same as the list form, with no query parameters appended.
     */
    public static void get(String url, HttpStringCallback callback) {
        new HttpGetWorker(url, null, callback).start();
    }
	
}
