/*
 * Performs one HTTP GET on its own thread and reports the body text to an HttpStringCallback. run
 * appends the name/value pairs as URL-encoded query parameters, opens the connection, calls
 * onStart, reads the whole body and then chooses onSuccess or onFailure by status code. onFinish
 * always runs last through the finally block, even when onStart was never reached.
 */
package com.dorvonia.lib.http;

import com.dorvonia.gcwds.helper.SystemHelper;
import com.dorvonia.protocol.utils.NameValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpGetWorker extends HttpWorker {

	private String url;
	private List<NameValue> parameters;
	private HttpStringCallback callback;
	
	public HttpGetWorker(String url, List<NameValue> parameters, HttpStringCallback callback){
		this.url = url;
		this.parameters = parameters;
		this.callback = callback;
	}
	
    @Override
    public void run() {
        try {
        	StringBuilder sb = new StringBuilder(url);
            // Pairs whose name or value is null are skipped; each kept pair opens with '?' unless
            // the URL already has one, e.g. "/a?x=1" plus k=v gives "/a?x=1&k=v".
            if (parameters != null) {
                for (NameValue parameter : parameters) {
                    if (parameter.getName() != null && parameter.getValue() != null) {
                        if(sb.indexOf("?") > -1) {
                        	sb.append("&");
                        } else {
                            sb.append('?');
                        }
                        sb.append(URLEncoder.encode(parameter.getName(),
                                "UTF-8"));
                        sb.append('=');
                        // The value is turned into a string with toString before UTF-8 encoding.
                        sb.append(URLEncoder.encode(parameter.getValue()
                                .toString(), "UTF-8"));
                    }
                }
            }
            URL requestUrl = new URL(sb.toString());

            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            callback.onStart();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(3000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", SystemHelper.getUserAgent());
            // getFile passes the path together with its query string.
            connection.setUseCaches(useCache("get", requestUrl.getFile()));

            // Decoded with the platform default charset; for codes of 400 and above getInputStream
            // throws, so those reach the IOException branch with an empty body.
            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
            BufferedReader in = new BufferedReader(isr);

            StringBuffer result = new StringBuffer();
            String inputLine;
            try {
                while ((inputLine = in.readLine()) != null) {
                    // Each line ends with '\r' in place of its original line terminator.
                    result.append(inputLine).append('\r');
                }
            } finally {
                in.close();
                isr.close();
            }

            int code = connection.getResponseCode();
            // Codes below 200 or from 400 upward go to onFailure with status 0 and not the real
            // code.
            if (code >= 400 || code < 200) {
                callback.onFailure(0, result.toString(), null);
            } else {
            	callback.onSuccess(code, result.toString());
            }
        } catch (NullPointerException e) {
            callback.onFailure(0, "", e);
        } catch (UnsupportedEncodingException e) {
            callback.onFailure(0, "", e);
        } catch (IOException e) {
            callback.onFailure(0, "", e);
        } catch (Exception e) {
            callback.onFailure(0, "", e);
        } finally {
        	callback.onFinish();
        }
    }
}
