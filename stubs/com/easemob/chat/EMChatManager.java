/*
 * Stand-in for the Easemob chat SDK's EMChatManager (com.easemob.chat), part of the small chat client in
 * stubs/com/easemob that talks over HTTP to the chat relay of the backend's stand-in (RelayClient,
 * stubs/server/ChatRelay.java).
 *
 * While an account is logged in, a background thread polls the relay (GET /chat/poll) and hands out
 * what arrives: messages go into their conversation (kept in the account's db on the device, ChatDb)
 * and are announced with an ordered broadcast of getNewMessageBroadcastAction() (extras "msgid",
 * "from", "type"); command messages are not kept and go out with getCmdMessageBroadcastAction()
 * (extras "msgid", "from", "message" = the EMMessage); read and delivery receipts update the sent
 * message and go out as ordered broadcasts of the ack actions (extras "msgid", "from"); contact and
 * group events go to EMContactManager's and EMGroupManager's listeners, connection changes to the
 * connection listeners. Every callback runs on a background thread. Ordered broadcasts go out one at
 * a time, each once the one before has reached its receivers. Nothing is handed out before
 * EMChat.setAppInited(). The account and its password are kept in the app's preferences, so a
 * restarted app is logged in again by EMChat.init (auto login).
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.easemob.EMCallBack;
import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.NetUtils;
import com.easemob.util.PathUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class EMChatManager {
	private static final String TAG = "EMChatManager";
	private static final String PREFS = "easemob_chat_session";
	/** How long one poll may wait at the relay for news. */
	private static final long POLL_WAIT = 10000;
	private static final String ACTION_NEW_MESSAGE = "com.easemob.chat.NEW_MESSAGE";
	private static final String ACTION_ACK = "com.easemob.chat.ACK_MESSAGE";
	private static final String ACTION_DELIVERY_ACK = "com.easemob.chat.DELIVERY_ACK_MESSAGE";
	private static final String ACTION_CMD = "com.easemob.chat.CMD_MESSAGE";

	private static final EMChatManager instance = new EMChatManager();

	/** One logged-in account. */
	private static final class Session {
		final String user;
		final String password;
		final ChatDb db;
		volatile String token;
		volatile boolean running = true;
		/** Set while the same account logs in anew, which takes this session's token away at the relay. */
		volatile boolean replacing;
		/** null until the first poll or failure. */
		Boolean connected;
		volatile long lastSeq;

		Session(String user, String password, ChatDb db) {
			this.user = user;
			this.password = password;
			this.db = db;
		}
	}

	private volatile Context context;
	private volatile Session session;
	private volatile boolean appInited;
	private volatile EMChatOptions options = new EMChatOptions();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final List<EMChatRoomChangeListener> chatRoomListeners = new CopyOnWriteArrayList<EMChatRoomChangeListener>();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	/** Every message of the session that is in memory, by id, so each is one object. */
	private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
	private final ExecutorService sender = Executors.newSingleThreadExecutor(daemon("chat-send"));
	private final ExecutorService worker = Executors.newCachedThreadPool(daemon("chat-worker"));

	public static EMChatManager getInstance() {
		return instance;
	}

	// ---- login ----

	/** Logs in at the relay; on success the account's data is loaded from the device and polling starts. */
	public void login(final String username, final String password, final EMCallBack callback) {
		worker.execute(new Runnable() {
			public void run() {
				if (context == null) {
					if (callback != null) {
						callback.onError(RelayClient.ERROR_NOT_LOGGED_IN, "EMChat.init was not called");
					}
					return;
				}
				Session old = session;
				if (old != null && old.user.equals(username)) {
					old.replacing = true;
				}
				String token;
				try {
					token = relayLogin(username, password);
				} catch (EaseMobException e) {
					if (old != null) {
						old.replacing = false;
					}
					if (callback != null) {
						callback.onError(e.getErrorCode(), e.getMessage());
					}
					return;
				}
				synchronized (EMChatManager.this) {
					long lastSeq = old != null && old == session && old.replacing ? old.lastSeq : 0;
					endSession();
					startSession(username, password, token, lastSeq);
					prefs().edit().putString("user", username).putString("password", password).apply();
				}
				fireConnected();
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/** Logs out at the relay (best effort), stops polling and forgets the saved login. Always succeeds. */
	public void logout(final EMCallBack callback) {
		worker.execute(new Runnable() {
			public void run() {
				Session s = session;
				if (s != null && s.token != null) {
					try {
						RelayClient.call("/chat/logout", s.token, new JSONObject(), 10000);
					} catch (EaseMobException e) {
						log("logout at the relay failed: " + e.getMessage());
					}
				}
				synchronized (EMChatManager.this) {
					endSession();
					if (context != null) {
						prefs().edit().clear().apply();
					}
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	public void addConnectionListener(EMConnectionListener l) {
		connectionListeners.add(l);
	}

	/** The relay keeps no rooms of its own, so these listeners hear nothing. */
	public void addChatRoomChangeListener(EMChatRoomChangeListener l) {
		chatRoomListeners.add(l);
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void setChatOptions(EMChatOptions o) {
		options = o;
	}

	// ---- broadcasts ----

	public String getNewMessageBroadcastAction() {
		return ACTION_NEW_MESSAGE;
	}

	public String getAckMessageBroadcastAction() {
		return ACTION_ACK;
	}

	public String getDeliveryAckMessageBroadcastAction() {
		return ACTION_DELIVERY_ACK;
	}

	public String getCmdMessageBroadcastAction() {
		return ACTION_CMD;
	}

	// ---- conversations ----

	/** The conversation with a user or a group (a new, empty one when there is none). */
	public EMConversation getConversation(String name) {
		return conversation(name, EMGroupManager.getInstance().getGroup(name) != null);
	}

	/** A copy of the table of conversations, by user or group id. */
	public Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	/** Deletes the conversation and its messages from the device. */
	public boolean deleteConversation(String name) {
		Session s = session;
		EMConversation c = conversations.remove(name);
		if (c != null) {
			c.clear(true);
		} else if (s != null) {
			s.db.clearConversation(name, true);
		}
		return c != null || s != null;
	}

	public boolean deleteConversation(String name, boolean isGroup) {
		return deleteConversation(name);
	}

	/** Deletes the conversation's messages but keeps the conversation. */
	public boolean clearConversation(String name) {
		Session s = session;
		EMConversation c = conversations.get(name);
		if (c != null) {
			c.clear(false);
		} else if (s != null) {
			s.db.clearConversation(name, false);
		}
		return c != null || s != null;
	}

	/** The message with this id, from memory or from the device. */
	public EMMessage getMessage(String id) {
		synchronized (messages) {
			EMMessage m = messages.get(id);
			if (m != null) {
				return m;
			}
		}
		Session s = session;
		JSONObject stored = s == null ? null : s.db.findMessage(id);
		return stored == null ? null : intern(stored);
	}

	/** Keeps a message in its conversation without sending it. */
	public void saveMessage(EMMessage m) {
		String name = m.direct == EMMessage.Direct.RECEIVE && m.getChatType() == EMMessage.ChatType.Chat ? m.getFrom() : m.getTo();
		conversation(name, m.getChatType() != EMMessage.ChatType.Chat).addMessage(m);
	}

	// ---- sending ----

	/** Sends in the background; status goes INPROGRESS at once, then SUCCESS or FAIL before the callback. */
	public void sendMessage(final EMMessage m, final EMCallBack callback) {
		m.status = EMMessage.Status.INPROGRESS;
		m.progress = 0;
		keepSent(m);
		sender.execute(new Runnable() {
			public void run() {
				try {
					sendNow(m, callback);
				} catch (EaseMobException e) {
					if (callback != null) {
						callback.onError(e.getErrorCode(), e.getMessage());
					}
					return;
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/** Sends and waits; called on the main thread it sends in the background instead. */
	public void sendMessage(EMMessage m) throws EaseMobException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			sendMessage(m, null);
			return;
		}
		m.status = EMMessage.Status.INPROGRESS;
		keepSent(m);
		sendNow(m, null);
	}

	/** Tells the sender that its message was read (sent in the background). */
	public void ackMessageRead(final String from, final String msgId) throws EaseMobException {
		final Session s = requireSession();
		if (!options.requireAck) {
			return;
		}
		EMMessage m = getMessage(msgId);
		if (m != null && !m.isAcked) {
			m.isAcked = true;
			updateStored(m);
		}
		worker.execute(new Runnable() {
			public void run() {
				try {
					relay(s, "/chat/ack", new JSONObject().put("to", from).put("msgId", msgId));
				} catch (EaseMobException | JSONException e) {
					log("read receipt for " + msgId + " failed: " + e.getMessage());
				}
			}
		});
	}

	// ---- contacts, rooms, calls ----

	public void acceptInvitation(String u) throws EaseMobException {
		try {
			relay("/chat/contacts/accept", new JSONObject().put("user", u));
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	public void refuseInvitation(String u) throws EaseMobException {
		try {
			relay("/chat/contacts/refuse", new JSONObject().put("user", u));
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	/** A message whose sender set the boolean attribute "silent". */
	public boolean isSlientMessage(EMMessage m) {
		return m.getBooleanAttribute("silent", false);
	}

	/** A room is one of the relay's groups; null when this account is not in it. */
	public EMChatRoom getChatRoom(String id) {
		EMGroup g = EMGroupManager.getInstance().getGroup(id);
		return g == null ? null : new EMChatRoom(g.getGroupName());
	}

	/** This client makes no voice calls, so there is never a call to end. */
	public void endCall() {
	}

	// ---- for the other classes of the client ----

	/** Called by EMChat.init: remembers the app and logs the saved account in again when auto login is on. */
	synchronized void init(Context c, boolean autoLogin) {
		Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		if (app == context) {
			return;
		}
		if (context != null) {
			// another Application in the same VM (a test host starting the app anew): start afresh
			endSession();
			appInited = false;
			options = new EMChatOptions();
			connectionListeners.clear();
			chatRoomListeners.clear();
			EMGroupManager.getInstance().clearListeners();
			EMContactManager.getInstance().setContactListener(null);
		}
		context = app;
		PathUtil.getInstance().initDirs(context, null);
		String user = prefs().getString("user", null);
		String password = prefs().getString("password", null);
		if (autoLogin && user != null && password != null) {
			startSession(user, password, null, 0);
		}
	}

	synchronized void setAppInited() {
		appInited = true;
	}

	boolean isLoggedIn() {
		return session != null;
	}

	/** The logged-in account, or null. */
	String getCurrentUser() {
		Session s = session;
		return s == null ? null : s.user;
	}

	/** One call to the relay as the logged-in account. */
	JSONObject relay(String path, JSONObject body) throws EaseMobException {
		return relay(requireSession(), path, body);
	}

	/** The one object for a stored message (made from its db JSON when not in memory yet). */
	EMMessage intern(JSONObject json) {
		EMMessage m;
		synchronized (messages) {
			m = messages.get(json.optString("id"));
			if (m != null) {
				return m;
			}
			try {
				m = EMMessage.fromJson(json, true);
			} catch (JSONException | IllegalArgumentException e) {
				return null;
			}
			messages.put(m.getMsgId(), m);
		}
		if (m.status == EMMessage.Status.INPROGRESS) {
			// left unfinished by an earlier run of the app
			if (m.direct == EMMessage.Direct.SEND) {
				m.status = EMMessage.Status.FAIL;
				updateStored(m);
			} else if (m.getBody() instanceof FileMessageBody) {
				download(m);
			}
		}
		return m;
	}

	void remember(EMMessage m) {
		synchronized (messages) {
			if (!messages.containsKey(m.getMsgId())) {
				messages.put(m.getMsgId(), m);
			}
		}
	}

	void forget(String id) {
		synchronized (messages) {
			messages.remove(id);
		}
	}

	/** Writes a changed message to the device when it is kept there. */
	void updateStored(EMMessage m) {
		Session s = session;
		if (s != null) {
			s.db.updateMessage(m);
		}
	}

	static void log(String msg) {
		EMLog.d(TAG, msg);
	}

	// ---- inside ----

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private EMConversation conversation(String name, boolean isGroup) {
		synchronized (conversations) {
			EMConversation c = conversations.get(name);
			if (c == null) {
				Session s = session;
				c = new EMConversation(name, isGroup, s == null ? null : s.db, 0);
				conversations.put(name, c);
			}
			return c;
		}
	}

	/** lastSeq: the relay's events up to this one were handled already (by the session this one replaces). */
	private void startSession(String user, String password, String token, long lastSeq) {
		Session s = new Session(user, password, new ChatDb(context, user));
		s.token = token;
		s.lastSeq = lastSeq;
		if (token != null) {
			s.connected = Boolean.TRUE;
		}
		PathUtil.getInstance().initDirs(context, user);
		session = s;
		EMGroupManager.getInstance().open(s.db);
		EMContactManager.getInstance().open(s.db);
		synchronized (conversations) {
			conversations.clear();
			for (Map.Entry<String, int[]> e : s.db.loadConversations().entrySet()) {
				EMConversation c = new EMConversation(e.getKey(), e.getValue()[0] == 1, s.db, e.getValue()[1]);
				conversations.put(e.getKey(), c);
				c.loadNewest(options.numberOfMessagesLoaded);
			}
		}
		final Session poll = s;
		Thread t = new Thread("chat-poll-" + user) {
			public void run() {
				pollLoop(poll);
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void endSession() {
		Session s = session;
		if (s == null) {
			return;
		}
		s.running = false;
		session = null;
		conversations.clear();
		synchronized (messages) {
			messages.clear();
		}
		EMGroupManager.getInstance().open(null);
		EMContactManager.getInstance().open(null);
		PathUtil.getInstance().initDirs(context, null);
		s.db.close();
	}

	private Session requireSession() throws EaseMobException {
		Session s = session;
		if (s == null) {
			throw new EaseMobException(RelayClient.ERROR_NOT_LOGGED_IN, "not logged in");
		}
		return s;
	}

	private static String relayLogin(String user, String password) throws EaseMobException {
		try {
			return RelayClient.call("/chat/login", null, new JSONObject().put("username", user).put("password", password))
					.getString("token");
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		} catch (EaseMobException e) {
			if ("invalid_credentials".equals(e.getMessage())) {
				throw new EaseMobException(RelayClient.ERROR_LOGIN_REFUSED, "invalid username or password");
			}
			throw e;
		}
	}

	private static String token(Session s) throws EaseMobException {
		String t = s.token;
		if (t == null) {
			t = relayLogin(s.user, s.password);
			s.token = t;
		}
		return t;
	}

	/** A call with the session's token; a token the relay no longer knows (it restarted) is renewed once. */
	private static JSONObject relay(Session s, String path, JSONObject body) throws EaseMobException {
		try {
			return RelayClient.call(path, token(s), body);
		} catch (EaseMobException e) {
			if (!"invalid_token".equals(e.getMessage())) {
				throw e;
			}
			s.token = null;
			return RelayClient.call(path, token(s), body);
		}
	}

	/** Puts an outgoing message into its conversation (and so into the db) unless it is there. */
	private void keepSent(EMMessage m) {
		if (m.getFrom() == null) {
			m.setFrom(getCurrentUser());
		}
		if (m.getTo() != null) {
			conversation(m.getTo(), m.getChatType() != EMMessage.ChatType.Chat).addMessage(m);
		}
	}

	private void sendNow(final EMMessage m, final EMCallBack callback) throws EaseMobException {
		try {
			Session s = requireSession();
			if (m.getTo() == null) {
				throw new EaseMobException("no receiver");
			}
			MessageBody body = m.getBody();
			if (body instanceof FileMessageBody && ((FileMessageBody) body).remoteUrl == null) {
				FileMessageBody fb = (FileMessageBody) body;
				File f = fb.localUrl == null ? null : new File(fb.localUrl);
				if (f == null || !f.isFile()) {
					throw new EaseMobException("no file to send: " + fb.localUrl);
				}
				if (fb instanceof ImageMessageBody && !((ImageMessageBody) fb).sendOriginalImage) {
					f = scaled(f);
				}
				String path = RelayClient.upload(f, token(s), new RelayClient.Progress() {
					public void onProgress(int percent) {
						m.progress = percent;
						if (callback != null) {
							callback.onProgress(percent, null);
						}
					}
				});
				fb.remoteUrl = RelayClient.absolute(path);
				if (fb instanceof ImageMessageBody) {
					((ImageMessageBody) fb).thumbnailUrl = fb.remoteUrl;
				}
			}
			relay(s, "/chat/messages", m.toJson(false));
			m.progress = 100;
			m.status = EMMessage.Status.SUCCESS;
			updateStored(m);
		} catch (EaseMobException e) {
			m.status = EMMessage.Status.FAIL;
			updateStored(m);
			throw e;
		}
	}

	/** The image scaled down to at most 1280 px on its longest side, as JPEG (the file itself when small). */
	private static File scaled(File f) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), bounds);
		int longest = Math.max(bounds.outWidth, bounds.outHeight);
		if (longest <= 1280) {
			return f;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 1;
		while (longest / (o.inSampleSize * 2) >= 1280) {
			o.inSampleSize *= 2;
		}
		Bitmap b = BitmapFactory.decodeFile(f.getPath(), o);
		if (b == null) {
			return f;
		}
		File out = new File(PathUtil.getInstance().getImagePath(), "scaled_" + f.getName());
		try {
			FileOutputStream os = new FileOutputStream(out);
			try {
				b.compress(Bitmap.CompressFormat.JPEG, 70, os);
			} finally {
				os.close();
			}
			return out;
		} catch (IOException e) {
			return f;
		} finally {
			b.recycle();
		}
	}

	// ---- receiving ----

	private void pollLoop(Session s) {
		int failures = 0;
		while (s.running && session == s) {
			if (!appInited) {
				sleep(200);
				continue;
			}
			try {
				if (s.connected != Boolean.TRUE) {
					token(s);
					EMContactManager.getInstance().refreshBlacklist();
					s.connected = Boolean.TRUE;
					fireConnected();
				}
				JSONObject reply = RelayClient.call("/chat/poll?after=" + s.lastSeq + "&wait=" + POLL_WAIT, token(s), null,
						(int) POLL_WAIT + 20000);
				JSONArray events = reply.optJSONArray("events");
				for (int i = 0; events != null && i < events.length(); i++) {
					if (!s.running || session != s) {
						return;
					}
					JSONObject e = events.getJSONObject(i);
					try {
						handle(s, e);
					} catch (RuntimeException ex) {
						EMLog.e(TAG, "handling " + e + " failed: " + ex);
					}
					s.lastSeq = Math.max(s.lastSeq, e.optLong("seq"));
				}
				failures = 0;
			} catch (EaseMobException e) {
				if (!s.running || session != s) {
					return;
				}
				int code = e.getErrorCode();
				if (code == RelayClient.ERROR_CONFLICT && s.replacing) {
					return;
				}
				if (code == RelayClient.ERROR_CONFLICT || code == RelayClient.ERROR_LOGIN_REFUSED) {
					// logged in elsewhere, or the password is no longer good: stop until logged in again
					s.running = false;
					s.connected = Boolean.FALSE;
					fireDisconnected(code == RelayClient.ERROR_CONFLICT ? RelayClient.ERROR_CONFLICT : RelayClient.ERROR_ACCOUNT_REFUSED);
					return;
				}
				if ("invalid_token".equals(e.getMessage())) {
					s.token = null;
					s.connected = null;
					continue;
				}
				if (s.connected != Boolean.FALSE) {
					s.connected = Boolean.FALSE;
					fireDisconnected(context != null && !NetUtils.hasNetwork(context) ? RelayClient.ERROR_NO_NETWORK : RelayClient.ERROR_UNREACHABLE);
				}
				failures++;
				sleep(Math.min(1000L * failures, 10000L));
			} catch (JSONException e) {
				EMLog.e(TAG, "bad poll reply: " + e);
				sleep(1000);
			}
		}
	}

	private void handle(Session s, JSONObject e) throws JSONException {
		String type = e.optString("type");
		if ("message".equals(type)) {
			receive(s, e.getJSONObject("message"));
		} else if ("ack".equals(type) || "delivery_ack".equals(type)) {
			receipt(e.optString("from"), e.optString("msgId"), "delivery_ack".equals(type));
		} else if (type.startsWith("contact_")) {
			EMContactManager.getInstance().onEvent(type, e);
		} else if (type.startsWith("group_")) {
			EMGroupManager.getInstance().onEvent(type, e);
		}
	}

	private void receive(Session s, JSONObject json) throws JSONException {
		EMMessage m = EMMessage.fromJson(json, false);
		if (m.getType() == EMMessage.Type.CMD) {
			Intent intent = new Intent(ACTION_CMD).setPackage(context.getPackageName());
			intent.putExtra("msgid", m.getMsgId());
			intent.putExtra("from", m.getFrom());
			intent.putExtra("message", m);
			context.sendBroadcast(intent);
			return;
		}
		if (s.db.hasMessage(m.getMsgId())) {
			return;
		}
		boolean file = m.getBody() instanceof FileMessageBody && ((FileMessageBody) m.getBody()).remoteUrl != null;
		if (file) {
			m.status = EMMessage.Status.INPROGRESS;
		}
		boolean group = m.getChatType() != EMMessage.ChatType.Chat;
		conversation(group ? m.getTo() : m.getFrom(), group).addMessage(m);
		if (file) {
			download(m);
		}
		alert(m);
		Intent intent = new Intent(ACTION_NEW_MESSAGE).setPackage(context.getPackageName());
		intent.putExtra("msgid", m.getMsgId());
		intent.putExtra("from", m.getFrom());
		intent.putExtra("type", m.getType().ordinal());
		sendOrdered(intent);
	}

	private void receipt(String from, String msgId, boolean delivery) {
		EMMessage m = getMessage(msgId);
		if (m != null) {
			if (delivery) {
				m.isDelivered = true;
			} else {
				m.isAcked = true;
			}
			updateStored(m);
		}
		if (delivery ? options.requireDeliveryAck : options.requireAck) {
			Intent intent = new Intent(delivery ? ACTION_DELIVERY_ACK : ACTION_ACK).setPackage(context.getPackageName());
			intent.putExtra("msgid", msgId);
			intent.putExtra("from", from);
			sendOrdered(intent);
		}
	}

	/**
	 * An ordered broadcast, handed out only once the one before has been delivered (waits up to
	 * 10 s): the receivers run on the main thread, so a step queued there after the broadcast
	 * marks it delivered, whether or not a receiver aborted it.
	 */
	private void sendOrdered(Intent intent) {
		final CountDownLatch done = new CountDownLatch(1);
		context.sendOrderedBroadcast(intent, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			done.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException ignored) {
		}
	}

	/** Fetches a received message's file in the background; status goes SUCCESS or FAIL, then the body's callback hears it. */
	private void download(final EMMessage m) {
		final FileMessageBody body = (FileMessageBody) m.getBody();
		body.downloadRestart();
		m.status = EMMessage.Status.INPROGRESS;
		worker.execute(new Runnable() {
			public void run() {
				File dir = m.getType() == EMMessage.Type.VOICE ? PathUtil.getInstance().getVoicePath() : PathUtil.getInstance().getImagePath();
				String name = body.fileName == null ? "" : body.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
				File dest = new File(dir, m.getMsgId() + "_" + name);
				try {
					RelayClient.download(body.remoteUrl, dest, new RelayClient.Progress() {
						public void onProgress(int percent) {
							m.progress = percent;
							com.easemob.EMCallBack cb = body.downloadCallback();
							if (cb != null) {
								cb.onProgress(percent, null);
							}
						}
					});
				} catch (EaseMobException e) {
					m.status = EMMessage.Status.FAIL;
					updateStored(m);
					body.downloadDone(false, e.getErrorCode(), e.getMessage());
					return;
				}
				body.localUrl = dest.getAbsolutePath();
				m.status = EMMessage.Status.SUCCESS;
				updateStored(m);
				body.downloadDone(true, 0, null);
			}
		});
	}

	/** Sound and vibration for a new message, as the options say. */
	private void alert(EMMessage m) {
		EMChatOptions o = options;
		if (!o.notifyBySoundAndVibrate || isSlientMessage(m)) {
			return;
		}
		try {
			if (o.noticeBySound) {
				Ringtone r = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				if (r != null) {
					r.play();
				}
			}
			if (o.noticedByVibrate) {
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				if (v != null) {
					v.vibrate(200);
				}
			}
		} catch (RuntimeException e) {
			log("alert failed: " + e);
		}
	}

	private void fireConnected() {
		for (EMConnectionListener l : connectionListeners) {
			l.onConnected();
		}
	}

	private void fireDisconnected(int code) {
		for (EMConnectionListener l : connectionListeners) {
			l.onDisconnected(code);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ignored) {
		}
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}
}
