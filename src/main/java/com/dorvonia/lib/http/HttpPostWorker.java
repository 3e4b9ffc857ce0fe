package com.dorvonia.lib.http;

import com.dorvonia.gcwds.helper.SystemHelper;
import com.dorvonia.protocol.utils.NameValue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Thread that sends one POST, as form fields or, when hasFile, as multipart with the file parts,
 * and passes the body text to the callback with the same rules as HttpGetWorker.
 */
public class HttpPostWorker extends HttpWorker {
	private static final String BOUNDARY = "----DorvoniaFormBoundary";

	private String url;
	private List<NameValue> parameters;
	private boolean hasFile;
	private HttpStringCallback callback;

	public HttpPostWorker(String url, List<NameValue> parameters, boolean hasFile, HttpStringCallback callback) {
		this.url = url;
		this.parameters = parameters;
		this.hasFile = hasFile;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			URL requestUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
			callback.onStart();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(3000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("User-Agent", SystemHelper.getUserAgent());
			connection.setUseCaches(useCache("post", requestUrl.getFile()));
			byte[] body = hasFile ? multipart() : form();
			connection.setRequestProperty("Content-Type", hasFile
					? "multipart/form-data; boundary=" + BOUNDARY
					: "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			String result = read(connection.getInputStream());
			int code = connection.getResponseCode();
			if (code >= 400 || code < 200) {
				callback.onFailure(0, result, null);
			} else {
				callback.onSuccess(code, result);
			}
		} catch (Exception e) {
			callback.onFailure(0, "", e);
		} finally {
			callback.onFinish();
		}
	}

	private byte[] form() throws IOException {
		StringBuilder sb = new StringBuilder();
		if (parameters != null) {
			for (NameValue parameter : parameters) {
				if (parameter.getName() == null || parameter.getValue() == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(parameter.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
			}
		}
		return sb.toString().getBytes("UTF-8");
	}

	private byte[] multipart() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (parameters != null) {
			for (NameValue parameter : parameters) {
				if (parameter.getName() == null)
					continue;
				if (parameter.isFile()) {
					if (parameter.getFile() == null)
						continue;
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + parameter.getName()
							+ "\"; filename=\"" + parameter.getFile().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(parameter.getFile());
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0)
						out.write(buffer, 0, n);
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				} else if (parameter.getValue() != null) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + parameter.getName()
							+ "\"\r\n\r\n" + parameter.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return bytes.toByteArray();
	}

	private static String read(InputStream stream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = stream.read(buffer)) > 0)
				bytes.write(buffer, 0, n);
		} finally {
			stream.close();
		}
		return bytes.toString("UTF-8");
	}
}
