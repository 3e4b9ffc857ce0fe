package com.dorvonia.gcwds.activity;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.util.EncryptionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The other user of the contact jobs: registered at the backend stand-in, driven over the chat relay's HTTP API. */
public final class ContactPeer {
	public final String id;
	public final String sid;
	private final String token;
	private long seq;

	public ContactPeer(String mobile, String nickname) {
		try {
			JSONObject user = new JSONObject(Accounts.register(mobile, "secret1", nickname)).getJSONObject("user");
			id = user.getString("id");
			sid = user.getString("sid");
			token = relay("/chat/login", new JSONObject().put("username", id)
					.put("password", EncryptionUtil.getMD5Str(EncryptionUtil.sha1Base64("secret1")))).getString("token");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** POSTs a JSON body (or GETs when body is null) to the relay as this user. */
	public JSONObject relay(String path, JSONObject body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gcwds.server") + path).openConnection();
			if (token != null)
				c.setRequestProperty("Authorization", "Bearer " + token);
			if (body != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new IllegalStateException(path, e);
		}
	}

	/** A contact action (invite, accept, refuse, delete) towards another user. */
	public JSONObject contact(String action, String user, String reason) {
		try {
			return relay("/chat/contacts/" + action, new JSONObject().put("user", user).put("reason", reason));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String contacts() {
		return relay("/chat/contacts", null).optJSONArray("contacts").toString();
	}

	/** Waits for the next event of this type in this user's inbox; returns it. */
	public JSONObject next(String type) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			JSONArray events = relay("/chat/poll?after=" + seq + "&wait=1000", null).optJSONArray("events");
			for (int i = 0; i < events.length(); i++) {
				JSONObject e = events.optJSONObject(i);
				seq = Math.max(seq, e.optLong("seq"));
				if (type.equals(e.optString("type")))
					return e;
			}
		}
		throw new AssertionError("no " + type + " event for " + id);
	}
}
