package com.dorvonia.gcwds.activity;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.util.EncryptionUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ChatJson;

/** The other user of a chat test: registered at the backend, driven over the chat relay's HTTP API. */
public class ChatPeer {
	public final String id;
	private final String token;
	private long seq;
	/** Every message that reached this user, oldest first. */
	public final List<Map<String, Object>> inbox = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public ChatPeer(String mobile, String nickname) {
		Map<String, Object> reply = ChatJson.parseObject(Accounts.register(mobile, "secret1", nickname));
		id = String.valueOf(((Map<String, Object>) reply.get("user")).get("id"));
		token = (String) call("/chat/login", null, Map.of("username", id, "password",
				EncryptionUtil.getMD5Str(EncryptionUtil.sha1Base64("secret1")))).get("token");
	}

	/** A JSON call to the relay; body null sends a GET. */
	public static Map<String, Object> call(String path, String token, Map<String, Object> body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gcwds.server") + path).openConnection();
			if (token != null)
				c.setRequestProperty("Authorization", "Bearer " + token);
			if (body != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(ChatJson.write(body).getBytes("UTF-8"));
				}
			}
			try (InputStream in = c.getInputStream()) {
				return ChatJson.parseObject(new String(in.readAllBytes(), "UTF-8"));
			}
		} catch (Exception e) {
			throw new IllegalStateException(path, e);
		}
	}

	public Map<String, Object> call(String path, Map<String, Object> body) {
		return call(path, token, body);
	}

	/** Sends a text message to a user (chatType Chat) or a group (GroupChat). */
	public void send(String to, String chatType, String text) {
		call("/chat/messages", Map.of("to", to, "chatType", chatType, "type", "TXT", "body", Map.of("text", text)));
	}

	/** Collects what has arrived (without waiting). */
	@SuppressWarnings("unchecked")
	public void poll() {
		for (Object o : (List<Object>) call("/chat/poll?after=" + seq + "&wait=0", null).get("events")) {
			Map<String, Object> e = (Map<String, Object>) o;
			seq = Math.max(seq, ((Number) e.get("seq")).longValue());
			if ("message".equals(e.get("type")))
				inbox.add((Map<String, Object>) e.get("message"));
		}
	}

	/** Waits until this user has received count messages; returns the last. */
	public Map<String, Object> waitFor(int count) {
		Ui.waitUntil(count + " messages at " + id, () -> {
			poll();
			return inbox.size() >= count;
		});
		return inbox.get(count - 1);
	}

	/** The text of a received message. */
	@SuppressWarnings("unchecked")
	public static String text(Map<String, Object> message) {
		return (String) ((Map<String, Object>) message.get("body")).get("text");
	}
}
