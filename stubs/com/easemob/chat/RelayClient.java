/*
 * Part of the stand-in for the Easemob chat SDK (stubs/com/easemob): the HTTP link to the chat relay of
 * the backend's stand-in (stubs/server/ChatRelay.java), at the address in system property gcwds.server
 * (e.g. http://127.0.0.1:8080), paths under /chat/. Requests and replies are JSON.
 *
 * Error codes of the client: -1001 no network on the device, -1003 relay not reachable, -1005 login
 * refused, -1014 logged in elsewhere, -1023 the relay no longer takes the saved password, -2 not
 * logged in, -(1000 + HTTP status) for any other refusal of the relay.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class RelayClient {
	static final int ERROR_NO_NETWORK = -1001;
	static final int ERROR_UNREACHABLE = -1003;
	static final int ERROR_LOGIN_REFUSED = -1005;
	static final int ERROR_CONFLICT = -1014;
	static final int ERROR_ACCOUNT_REFUSED = -1023;
	static final int ERROR_NOT_LOGGED_IN = -2;

	/** Called with the percentage done. */
	interface Progress {
		void onProgress(int percent);
	}

	private RelayClient() {
	}

	static String base() {
		String s = System.getProperty("gcwds.server", "http://127.0.0.1:8080");
		while (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/** A relay path ("/chat/files/ID") as a full URL; full URLs are kept. */
	static String absolute(String url) {
		return url == null || url.startsWith("http://") || url.startsWith("https://") ? url : base() + url;
	}

	/** A full relay URL back to its path, for the wire; other URLs are kept. */
	static String relative(String url) {
		String base = base();
		return url != null && url.startsWith(base + "/") ? url.substring(base.length()) : url;
	}

	/** One JSON call; body null sends a GET. readTimeout in ms. */
	static JSONObject call(String path, String token, JSONObject body, int readTimeout) throws EaseMobException {
		HttpURLConnection c = null;
		try {
			c = open(base() + path, token, readTimeout);
			if (body != null) {
				byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = c.getOutputStream();
				out.write(data);
				out.close();
			}
			return reply(c);
		} catch (IOException e) {
			throw new EaseMobException(ERROR_UNREACHABLE, "chat relay not reachable: " + e.getMessage());
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	static JSONObject call(String path, String token, JSONObject body) throws EaseMobException {
		return call(path, token, body, 30000);
	}

	/** Uploads a file's bytes; returns the relay path it can be fetched from. */
	static String upload(File file, String token, Progress progress) throws EaseMobException {
		HttpURLConnection c = null;
		try {
			c = open(base() + "/chat/files?name=" + URLEncoder.encode(file.getName(), "UTF-8"), token, 60000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType(file.getName()));
			long total = file.length();
			c.setFixedLengthStreamingMode(total);
			OutputStream out = c.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out, total, progress);
			} finally {
				in.close();
			}
			out.close();
			return reply(c).getString("url");
		} catch (IOException | JSONException e) {
			throw new EaseMobException(ERROR_UNREACHABLE, "upload failed: " + e.getMessage());
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	/** Fetches a file into dest (through a temporary file, so dest appears only when complete). */
	static void download(String url, File dest, Progress progress) throws EaseMobException {
		HttpURLConnection c = null;
		File tmp = new File(dest.getPath() + ".part");
		try {
			c = open(absolute(url), null, 60000);
			int status = c.getResponseCode();
			if (status >= 400) {
				throw new EaseMobException(-(1000 + status), "download failed: HTTP " + status);
			}
			dest.getParentFile().mkdirs();
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				copy(in, out, c.getContentLengthLong(), progress);
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(dest)) {
				throw new IOException("cannot move " + tmp + " to " + dest);
			}
		} catch (IOException e) {
			tmp.delete();
			throw new EaseMobException(ERROR_UNREACHABLE, "download failed: " + e.getMessage());
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url, String token, int readTimeout) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(readTimeout);
		c.setUseCaches(false);
		if (token != null) {
			c.setRequestProperty("Authorization", "Bearer " + token);
		}
		return c;
	}

	private static JSONObject reply(HttpURLConnection c) throws IOException, EaseMobException {
		int status = c.getResponseCode();
		InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
		String text = "";
		if (in != null) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			copy(in, buf, -1, null);
			in.close();
			text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
		}
		JSONObject json;
		try {
			json = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
		} catch (JSONException e) {
			throw new EaseMobException(-(1000 + status), "bad reply from chat relay (HTTP " + status + ")");
		}
		if (status >= 400) {
			String error = json.optString("error", "HTTP " + status);
			int code = -(1000 + status);
			if (status == 401 && "conflict".equals(error)) {
				code = ERROR_CONFLICT;
			}
			throw new EaseMobException(code, error);
		}
		return json;
	}

	private static void copy(InputStream in, OutputStream out, long total, Progress progress) throws IOException {
		byte[] buf = new byte[8192];
		long done = 0;
		int last = -1;
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			done += n;
			if (progress != null && total > 0) {
				int percent = (int) (done * 100 / total);
				if (percent != last) {
					last = percent;
					progress.onProgress(percent);
				}
			}
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		} else if (n.endsWith(".amr")) {
			return "audio/amr";
		}
		return "application/octet-stream";
	}
}
