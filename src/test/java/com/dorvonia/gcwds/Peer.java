package com.dorvonia.gcwds;

import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.listener.MessageListener;
import com.dorvonia.gcwds.manager.DorvoniaMananger;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import server.ChatJson;

/**
 * The other user, on another phone: registered at the backend stand-in, logged in at the chat relay
 * and driven over the relay's HTTP API (JSON as the relay's own ChatJson reads and writes it).
 */
public final class Peer {
	public final String id;
	public final String sid;
	private final String token;
	private long seq;
	/** Every message that reached this user, oldest first (as far as its events were taken). */
	public final List<Map<String, Object>> inbox = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public Peer(String mobile, String nickname) {
		Map<String, Object> user = (Map<String, Object>) ChatJson.parseObject(Accounts.register(mobile, "secret1", nickname)).get("user");
		id = String.valueOf(user.get("id"));
		sid = String.valueOf(user.get("sid"));
		token = chatLogin(id);
	}

	/** Logs in at the relay as that user (password "secret1"); returns the token. */
	public static String chatLogin(String id) {
		return (String) call("/chat/login", null, Map.of("username", id, "password",
				EncryptionUtil.getMD5Str(EncryptionUtil.sha1Base64("secret1")))).get("token");
	}

	/** A JSON call to the relay as this user; body null sends a GET. An error reply is {error}. */
	public Map<String, Object> call(String path, Map<String, Object> body) {
		return call(path, token, body);
	}

	private static Map<String, Object> call(String path, String token, Map<String, Object> body) {
		byte[] reply = http(path, token, body == null ? null : ChatJson.write(body).getBytes(StandardCharsets.UTF_8));
		return ChatJson.parseObject(new String(reply, StandardCharsets.UTF_8));
	}

	/** A request to the backend stand-in (path, or a whole url); data null sends a GET. */
	private static byte[] http(String path, String token, byte[] data) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : System.getProperty("gcwds.server") + path).openConnection();
			if (token != null)
				c.setRequestProperty("Authorization", "Bearer " + token);
			if (data != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(data);
				}
			}
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return in.readAllBytes();
			}
		} catch (Exception e) {
			throw new IllegalStateException(path, e);
		}
	}

	/** Sends a text message to a user (chatType Chat) or a group (GroupChat); returns its id. */
	public String send(String to, String chatType, String text) {
		return send(to, chatType, "TXT", Map.of("text", text));
	}

	public String send(String to, String chatType, String type, Map<String, Object> body) {
		String msgId = UUID.randomUUID().toString();
		call("/chat/messages", Map.of("id", msgId, "to", to, "chatType", chatType, "type", type, "body", body));
		return msgId;
	}

	/** Message ids the app's last listener was told of. */
	private static final Set<String> handled = ConcurrentHashMap.newKeySet();

	/** Sends and waits until the app has handed the message to all its listeners (screens, notifications). */
	public void deliver(String to, String chatType, String text) {
		DorvoniaMananger.getInstance().addMessageListener(new MessageListener() {
			public boolean onNewMessage(String msgId, String from, EMMessage message) {
				handled.add(msgId);
				return false;
			}

			public boolean onAckMessage(String from, String msgId) {
				return false;
			}

			public boolean onDeliveryAckMessage(String from, String msgId) {
				return false;
			}
		}, Integer.MAX_VALUE);
		String msgId = send(to, chatType, text);
		Ui.waitUntil("message " + text + " handled on the device", () -> handled.contains(msgId));
	}

	/** Uploads a file to the relay as a message body does; returns its url path. */
	public String upload(byte[] data, String name) {
		return (String) ChatJson.parseObject(new String(http("/chat/files?name=" + name, token, data), StandardCharsets.UTF_8)).get("url");
	}

	/** The bytes of a file the relay keeps (url as a message body gives it). */
	public static byte[] download(String url) {
		return http(url, null, null);
	}

	/** A contact action (invite, accept, refuse, delete) towards another user. */
	public void contact(String action, String user, String reason) {
		Map<String, Object> body = new HashMap<>();
		body.put("user", user);
		body.put("reason", reason);
		call("/chat/contacts/" + action, body);
	}

	/** This user's contacts at the relay. */
	@SuppressWarnings("unchecked")
	public List<Object> contacts() {
		return (List<Object>) call("/chat/contacts", null).get("contacts");
	}

	/** Makes this user the device user's friend: the device asks through the chat SDK, this user accepts. */
	public void befriend() throws Exception {
		EMContactManager.getInstance().addContact(id, "hi");
		next("contact_invited");
		contact("accept", CurrentUser.getId(), null);
		Ui.waitUntil("friend saved", () -> UserManager.getInstance().getUser(id, false) != null
				&& "1".equals(UserManager.getInstance().getUser(id, false).relation));
	}

	/** The events after the last one taken, waiting up to wait ms for the first. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> events(int wait) {
		return (List<Map<String, Object>>) call("/chat/poll?after=" + seq + "&wait=" + wait, null).get("events");
	}

	/** Takes an event: a message goes to the inbox. */
	@SuppressWarnings("unchecked")
	private void take(Map<String, Object> event) {
		seq = Math.max(seq, ((Number) event.get("seq")).longValue());
		if ("message".equals(event.get("type")))
			inbox.add((Map<String, Object>) event.get("message"));
	}

	/** Collects what has arrived (without waiting). */
	public void poll() {
		for (Map<String, Object> e : events(0))
			take(e);
	}

	/** Waits for the next event of this type (the ones before it are passed over); returns it. */
	public Map<String, Object> next(String type) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
			for (Map<String, Object> e : events(1000)) {
				take(e);
				if (type.equals(e.get("type")))
					return e;
			}
		throw new AssertionError("no " + type + " event for " + id);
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
