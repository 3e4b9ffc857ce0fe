package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.listener.MessageListener;
import com.dorvonia.gcwds.manager.DorvoniaMananger;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.nio.charset.StandardCharsets;

import server.ChatJson;

/** The other user of a chat test, registered at the backend and driven over the chat relay's HTTP API; and the chat screen as the device's user sees it. */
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

	/** A JSON call to the relay as this user; body null sends a GET. */
	public Map<String, Object> call(String path, Map<String, Object> body) {
		return call(path, token, body);
	}

	static Map<String, Object> call(String path, String token, Map<String, Object> body) {
		return json(http(path, token, body == null ? null : ChatJson.write(body).getBytes(StandardCharsets.UTF_8)));
	}

	/** A request to the backend stand-in; data null sends a GET. */
	static byte[] http(String path, String token, byte[] data) {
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
			try (InputStream in = c.getInputStream()) {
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
		return (String) json(http("/chat/files?name=" + name, token, data)).get("url");
	}

	/** The bytes of a file the relay keeps (url as a message body gives it). */
	public static byte[] download(String url) {
		return http(url, null, null);
	}

	static Map<String, Object> json(byte[] data) {
		return ChatJson.parseObject(new String(data, StandardCharsets.UTF_8));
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

	// ---- the device side ----

	/** The chat screen as the conversations tab opens it (once it knows the user). */
	public static ChatActivity openChat(String yourId, String type) {
		if ("single".equals(type))
			Ui.waitUntil("user " + yourId, () -> UserManager.getInstance().getUser(yourId, false) != null);
		Intent intent = new Intent().putExtra("your_id", yourId).putExtra("chat_type", type);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/** The texts the chat lists, oldest first. */
	public static String shown(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.lv_content);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof EMMessage && ((EMMessage) item).getBody() instanceof TextMessageBody)
				s.append(s.length() == 0 ? "" : "|").append(((TextMessageBody) ((EMMessage) item).getBody()).getMessage());
		}
		return s.toString();
	}

	/** Scrolls the chat to its top, where older messages are paged in. */
	public static void scrollToTop(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.lv_content);
		Ui.waitUntil("top", () -> {
			list.setSelection(0);
			return list.getFirstVisiblePosition() == 0;
		});
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static void type(ChatActivity chat, String text) {
		chat.findViewById(R.id.button_set_mode_text).performClick();
		((EditText) chat.findViewById(R.id.et_send_message)).append(text);
	}
}
