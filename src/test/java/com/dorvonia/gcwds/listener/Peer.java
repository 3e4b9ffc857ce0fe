package com.dorvonia.gcwds.listener;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.util.EncryptionUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Another user, on another phone: registered at the backend stand-in and logged in at the chat relay. */
final class Peer {
	final String id;
	private final String token;

	Peer(String mobile, String nickname) throws Exception {
		id = new JSONObject(Accounts.register(mobile, "secret1", nickname)).getJSONObject("user").getString("id");
		token = chatLogin(id);
	}

	/** Logs in at the relay as that user (password "secret1"); returns the token. */
	static String chatLogin(String id) throws Exception {
		return relay("/chat/login", null, new JSONObject().put("username", id)
				.put("password", EncryptionUtil.getMD5Str(EncryptionUtil.sha1Base64("secret1")))).getString("token");
	}

	/** A contact action (invite, accept, refuse, delete) towards the user. */
	void contact(String action, String user, String reason) throws Exception {
		relay("/chat/contacts/" + action, token, new JSONObject().put("user", user).put("reason", reason));
	}

	private static JSONObject relay(String path, String token, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gcwds.server") + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		if (token != null)
			c.setRequestProperty("Authorization", "Bearer " + token);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Whether a notification with this ticker text is shown. */
	static boolean notified(String text) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (text.equals(String.valueOf(n.tickerText)))
				return true;
		return false;
	}
}
