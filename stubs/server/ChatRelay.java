/*
 * Stand-in for the chat service's server side, part of the backend's stand-in for running and
 * testing on one machine: the chat relay that the chat SDK's replacement (stubs/com/easemob) talks to.
 *
 * Everything is kept in memory. Requests and replies are JSON (ChatJson); every path but /chat/login
 * and the file download needs "Authorization: Bearer <token>" from /chat/login. An error reply is
 * {"error": code} with an HTTP status >= 400. Each account has an inbox of numbered events that
 * GET /chat/poll hands out (see the list of paths in handle()).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ChatRelay {
	/** Longest time a poll waits for an event. */
	private static final long MAX_WAIT = 30000;

	private static final Object lock = new Object();
	private static final Map<String, String> passwords = new HashMap<String, String>();
	/** token -> account, and account -> its newest token. */
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static final Map<String, String> currentTokens = new HashMap<String, String>();
	/** Tokens taken over by a later login of the same account. */
	private static final Set<String> replacedTokens = new HashSet<String>();
	private static final Map<String, Inbox> inboxes = new HashMap<String, Inbox>();
	/** account -> its contacts (kept on both sides). */
	private static final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	/** invitee -> (inviter -> reason). */
	private static final Map<String, Map<String, String>> invitations = new HashMap<String, Map<String, String>>();
	/** account -> (blocked account -> blocked both ways). */
	private static final Map<String, Map<String, Boolean>> blacklists = new HashMap<String, Map<String, Boolean>>();
	private static final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private static final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	/** "recipient/msgId" of messages whose delivery the sender was already told of. */
	private static final Set<String> delivered = new HashSet<String>();
	private static long lastGroupId;

	private static class Inbox {
		long nextSeq = 1;
		final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
	}

	private static class Group {
		String id;
		String name;
		String desc;
		String owner;
		int maxUsers;
		boolean allowInvites;
		boolean membersOnly = true;
		final Set<String> members = new LinkedHashSet<String>();
		final Set<String> blockedBy = new HashSet<String>();
		final Map<String, String> applications = new LinkedHashMap<String, String>();
	}

	private static class StoredFile {
		byte[] data;
		String contentType;
	}

	/** A request that ends with an error reply. */
	private static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String error) {
			super(error);
			this.status = status;
		}
	}

	/** Mounts the relay's paths (under /chat/) on the backend stand-in's server. */
	public static void install(HttpServer server) {
		server.createContext("/chat/", ChatRelay::handle);
	}

	/** Creates the chat account, or sets its password when it exists. */
	public static void setAccount(String username, String password) {
		synchronized (lock) {
			passwords.put(username, password);
		}
	}

	/** Sends a text message from one account (a user or a public account) to a user. */
	public static void sendText(String from, String to, String text, Map<String, Object> attributes) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("text", text);
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("id", UUID.randomUUID().toString());
		message.put("from", from);
		message.put("to", to);
		message.put("chatType", "Chat");
		message.put("type", "TXT");
		message.put("time", System.currentTimeMillis());
		message.put("body", body);
		message.put("attributes", attributes == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(attributes));
		synchronized (lock) {
			push(to, event("message", "message", message));
		}
	}

	/*
	 * Paths (POST bodies and replies are JSON objects):
	 *   POST /chat/login {username, password}          -> {token, username}; 401 invalid_credentials
	 *   POST /chat/logout
	 *   GET  /chat/poll?after=SEQ&wait=MS               -> {events: [...]}; drops events up to SEQ, waits
	 *                                                      up to MS for new ones; 401 conflict once the
	 *                                                      account logged in again elsewhere
	 *   POST /chat/messages {id, to, chatType, type, body, attributes} -> {id, time}
	 *   POST /chat/ack {to, msgId}                       read receipt
	 *   POST /chat/files?name=N  (raw bytes)             -> {url: "/chat/files/ID"}
	 *   GET  /chat/files/ID                              the bytes (no token needed)
	 *   GET  /chat/contacts -> {contacts}; POST /chat/contacts/{invite {user, reason}|accept|refuse|delete {user}}
	 *   GET  /chat/blacklist -> {users}; POST /chat/blacklist/add {user, both}; POST /chat/blacklist/remove {user}
	 *   GET  /chat/groups -> {groups}; POST /chat/groups {name, desc, members, allowInvites, maxUsers} -> group
	 *   GET  /chat/groups/ID -> group; POST /chat/groups/ID/{members/add {members}|invite {members, reason}|
	 *        members/remove {member}|name {name}|block|unblock|leave|dissolve|apply {reason}|accept {user}|join}
	 */
	private static void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			if ("GET".equals(method) && path.startsWith("/chat/files/")) {
				serveFile(ex, path.substring("/chat/files/".length()));
				return;
			}
			byte[] raw = ex.getRequestBody().readAllBytes();
			Object reply;
			synchronized (lock) {
				if ("POST".equals(method) && "/chat/login".equals(path)) {
					reply = login(ChatJson.parseObject(new String(raw, StandardCharsets.UTF_8)));
				} else {
					String token = token(ex);
					String user = user(token);
					if ("POST".equals(method) && "/chat/files".equals(path)) {
						reply = upload(raw, query.get("name"), ex.getRequestHeaders().getFirst("Content-Type"));
					} else if ("GET".equals(method) && "/chat/poll".equals(path)) {
						reply = poll(user, token, number(query.get("after")), number(query.get("wait")));
					} else {
						Map<String, Object> body = "POST".equals(method)
								? ChatJson.parseObject(new String(raw, StandardCharsets.UTF_8))
								: new LinkedHashMap<String, Object>();
						reply = route(method, path, user, token, body);
					}
				}
			}
			send(ex, 200, "application/json; charset=utf-8", ChatJson.write(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Fail f) {
			sendError(ex, f.status, f.getMessage());
		} catch (IllegalArgumentException | ClassCastException e) {
			sendError(ex, 400, "bad_request");
		} catch (Exception e) {
			e.printStackTrace();
			sendError(ex, 500, "server_error");
		}
	}

	private static Object route(String method, String path, String user, String token, Map<String, Object> body) {
		boolean post = "POST".equals(method);
		if (post && "/chat/logout".equals(path)) {
			tokens.remove(token);
			if (token.equals(currentTokens.get(user))) {
				currentTokens.remove(user);
			}
			lock.notifyAll();
			return ok();
		} else if (post && "/chat/messages".equals(path)) {
			return sendMessage(user, body);
		} else if (post && "/chat/ack".equals(path)) {
			Map<String, Object> e = event("ack", "from", user);
			e.put("msgId", required(body, "msgId"));
			push(required(body, "to"), e);
			return ok();
		} else if ("GET".equals(method) && "/chat/contacts".equals(path)) {
			return result("contacts", new ArrayList<String>(set(contacts, user)));
		} else if (post && path.startsWith("/chat/contacts/")) {
			return contact(path.substring("/chat/contacts/".length()), user, body);
		} else if ("GET".equals(method) && "/chat/blacklist".equals(path)) {
			return result("users", new ArrayList<String>(blacklist(user).keySet()));
		} else if (post && "/chat/blacklist/add".equals(path)) {
			blacklist(user).put(required(body, "user"), Boolean.TRUE.equals(body.get("both")));
			return ok();
		} else if (post && "/chat/blacklist/remove".equals(path)) {
			blacklist(user).remove(required(body, "user"));
			return ok();
		} else if ("GET".equals(method) && "/chat/groups".equals(path)) {
			List<Object> list = new ArrayList<Object>();
			for (Group g : groups.values()) {
				if (g.members.contains(user)) {
					list.add(view(g, user));
				}
			}
			return result("groups", list);
		} else if (post && "/chat/groups".equals(path)) {
			return createGroup(user, body);
		} else if (path.startsWith("/chat/groups/")) {
			String rest = path.substring("/chat/groups/".length());
			int slash = rest.indexOf('/');
			Group g = groups.get(slash < 0 ? rest : rest.substring(0, slash));
			if (g == null) {
				throw new Fail(404, "no_such_group");
			}
			if (slash < 0 && "GET".equals(method)) {
				return view(g, user);
			} else if (slash >= 0 && post) {
				return group(g, rest.substring(slash + 1), user, body);
			}
		}
		throw new Fail(404, "no_such_path");
	}

	private static Map<String, Object> login(Map<String, Object> body) {
		String username = required(body, "username");
		String password = passwords.get(username);
		if (password == null || !password.equals(body.get("password"))) {
			throw new Fail(401, "invalid_credentials");
		}
		String token = UUID.randomUUID().toString();
		String old = currentTokens.put(username, token);
		if (old != null) {
			tokens.remove(old);
			replacedTokens.add(old);
			lock.notifyAll();
		}
		tokens.put(token, username);
		Map<String, Object> reply = result("token", token);
		reply.put("username", username);
		return reply;
	}

	private static String token(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Bearer ")) {
			throw new Fail(401, "invalid_token");
		}
		return auth.substring("Bearer ".length()).trim();
	}

	private static String user(String token) {
		String user = tokens.get(token);
		if (user == null) {
			throw new Fail(401, replacedTokens.contains(token) ? "conflict" : "invalid_token");
		}
		return user;
	}

	/** Hands out the events after "after", waiting up to "wait" ms while there are none. */
	private static Map<String, Object> poll(String user, String token, long after, long wait) throws InterruptedException {
		Inbox inbox = inbox(user);
		Iterator<Map<String, Object>> it = inbox.events.iterator();
		while (it.hasNext()) {
			if (((Number) it.next().get("seq")).longValue() <= after) {
				it.remove();
			}
		}
		long deadline = System.currentTimeMillis() + Math.min(Math.max(wait, 0), MAX_WAIT);
		while (inbox.events.isEmpty() && tokens.containsKey(token)) {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				break;
			}
			lock.wait(left);
		}
		user(token);
		List<Object> out = new ArrayList<Object>(inbox.events);
		for (Map<String, Object> e : inbox.events) {
			if (!"message".equals(e.get("type"))) {
				continue;
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> message = (Map<String, Object>) e.get("message");
			if ("Chat".equals(message.get("chatType")) && delivered.add(user + "/" + message.get("id"))) {
				Map<String, Object> ack = event("delivery_ack", "from", user);
				ack.put("msgId", message.get("id"));
				push((String) message.get("from"), ack);
			}
		}
		return result("events", out);
	}

	private static Map<String, Object> sendMessage(String user, Map<String, Object> body) {
		String to = required(body, "to");
		String chatType = body.get("chatType") == null ? "Chat" : (String) body.get("chatType");
		String type = required(body, "type");
		if (!List.of("TXT", "IMAGE", "VIDEO", "LOCATION", "VOICE", "FILE", "CMD").contains(type)) {
			throw new Fail(400, "bad_type");
		}
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("id", body.get("id") == null ? UUID.randomUUID().toString() : body.get("id"));
		message.put("from", user);
		message.put("to", to);
		message.put("chatType", chatType);
		message.put("type", type);
		message.put("time", System.currentTimeMillis());
		message.put("body", body.get("body") instanceof Map ? body.get("body") : new LinkedHashMap<String, Object>());
		message.put("attributes", body.get("attributes") instanceof Map ? body.get("attributes") : new LinkedHashMap<String, Object>());
		if ("Chat".equals(chatType)) {
			if (blacklist(to).containsKey(user) || Boolean.TRUE.equals(blacklist(user).get(to))) {
				throw new Fail(403, "blocked");
			}
			push(to, event("message", "message", message));
		} else if ("GroupChat".equals(chatType) || "ChatRoom".equals(chatType)) {
			Group g = groups.get(to);
			if (g == null) {
				throw new Fail(404, "no_such_group");
			}
			if (!g.members.contains(user)) {
				throw new Fail(403, "not_member");
			}
			for (String member : g.members) {
				if (!member.equals(user) && !g.blockedBy.contains(member)) {
					push(member, event("message", "message", message));
				}
			}
		} else {
			throw new Fail(400, "bad_chat_type");
		}
		Map<String, Object> reply = result("id", message.get("id"));
		reply.put("time", message.get("time"));
		return reply;
	}

	private static Object contact(String action, String user, Map<String, Object> body) {
		String other = required(body, "user");
		if (other.equals(user)) {
			throw new Fail(400, "self");
		}
		if ("invite".equals(action)) {
			if (set(contacts, user).contains(other)) {
				throw new Fail(409, "already_contact");
			}
			Map<String, String> pending = invitations.get(other);
			if (pending == null) {
				invitations.put(other, pending = new LinkedHashMap<String, String>());
			}
			String reason = (String) body.get("reason");
			pending.put(user, reason);
			Map<String, Object> e = event("contact_invited", "from", user);
			e.put("reason", reason);
			push(other, e);
		} else if ("accept".equals(action)) {
			takeInvitation(user, other);
			Map<String, String> back = invitations.get(other);
			if (back != null) {
				back.remove(user);
			}
			set(contacts, user).add(other);
			set(contacts, other).add(user);
			push(other, event("contact_agreed", "from", user));
			push(other, event("contact_added", "users", List.of(user)));
			push(user, event("contact_added", "users", List.of(other)));
		} else if ("refuse".equals(action)) {
			takeInvitation(user, other);
			push(other, event("contact_refused", "from", user));
		} else if ("delete".equals(action)) {
			if (!set(contacts, user).remove(other)) {
				throw new Fail(404, "not_contact");
			}
			set(contacts, other).remove(user);
			push(other, event("contact_deleted", "users", List.of(user)));
		} else {
			throw new Fail(404, "no_such_path");
		}
		return ok();
	}

	private static void takeInvitation(String invitee, String inviter) {
		Map<String, String> pending = invitations.get(invitee);
		if (pending == null || !pending.containsKey(inviter)) {
			throw new Fail(404, "no_invitation");
		}
		pending.remove(inviter);
	}

	private static Object createGroup(String user, Map<String, Object> body) {
		Group g = new Group();
		g.id = String.valueOf(lastGroupId = Math.max(lastGroupId + 1, System.currentTimeMillis() * 100));
		g.name = required(body, "name");
		g.desc = body.get("desc") == null ? "" : (String) body.get("desc");
		g.owner = user;
		g.allowInvites = Boolean.TRUE.equals(body.get("allowInvites"));
		g.maxUsers = body.get("maxUsers") == null ? 200 : ((Number) body.get("maxUsers")).intValue();
		g.members.add(user);
		g.members.addAll(strings(body.get("members")));
		if (g.members.size() > g.maxUsers) {
			throw new Fail(403, "group_full");
		}
		groups.put(g.id, g);
		for (String member : g.members) {
			if (!member.equals(user)) {
				push(member, invited(g, member, user, null));
			}
		}
		return view(g, user);
	}

	private static Object group(Group g, String action, String user, Map<String, Object> body) {
		boolean member = g.members.contains(user);
		boolean owner = g.owner.equals(user);
		if ("members/add".equals(action) || "invite".equals(action)) {
			if ("members/add".equals(action) ? !owner : !(owner || g.allowInvites)) {
				throw new Fail(403, "not_allowed");
			}
			String reason = (String) body.get("reason");
			List<String> added = new ArrayList<String>();
			for (String m : strings(body.get("members"))) {
				if (!g.members.contains(m) && !added.contains(m)) {
					added.add(m);
				}
			}
			if (g.members.size() + added.size() > g.maxUsers) {
				throw new Fail(403, "group_full");
			}
			Set<String> before = new LinkedHashSet<String>(g.members);
			g.members.addAll(added);
			for (String m : added) {
				push(m, invited(g, m, user, reason));
				if ("invite".equals(action) && !m.equals(user)) {
					Map<String, Object> e = event("group_invitation_accepted", "group", view(g, user));
					e.put("invitee", m);
					e.put("reason", reason);
					push(user, e);
				}
			}
			changed(g, before, user);
		} else if ("members/remove".equals(action)) {
			String m = required(body, "member");
			if (!owner || m.equals(g.owner)) {
				throw new Fail(403, "not_allowed");
			}
			if (!g.members.remove(m)) {
				throw new Fail(404, "not_member");
			}
			g.blockedBy.remove(m);
			Map<String, Object> e = event("group_user_removed", "groupId", g.id);
			e.put("groupName", g.name);
			push(m, e);
			changed(g, g.members, user);
		} else if ("name".equals(action)) {
			mustBeMember(member);
			g.name = required(body, "name");
			changed(g, g.members, user);
		} else if ("block".equals(action) || "unblock".equals(action)) {
			mustBeMember(member);
			if ("block".equals(action)) {
				g.blockedBy.add(user);
			} else {
				g.blockedBy.remove(user);
			}
		} else if ("leave".equals(action)) {
			mustBeMember(member);
			if (owner) {
				throw new Fail(403, "owner_cannot_leave");
			}
			g.members.remove(user);
			g.blockedBy.remove(user);
			changed(g, g.members, user);
			return ok();
		} else if ("dissolve".equals(action)) {
			if (!owner) {
				throw new Fail(403, "not_owner");
			}
			groups.remove(g.id);
			for (String m : g.members) {
				if (!m.equals(user)) {
					Map<String, Object> e = event("group_destroyed", "groupId", g.id);
					e.put("groupName", g.name);
					push(m, e);
				}
			}
			return ok();
		} else if ("apply".equals(action)) {
			if (member) {
				throw new Fail(409, "already_member");
			}
			String reason = (String) body.get("reason");
			g.applications.put(user, reason);
			Map<String, Object> e = event("group_application", "groupId", g.id);
			e.put("groupName", g.name);
			e.put("applicant", user);
			e.put("reason", reason);
			push(g.owner, e);
			return ok();
		} else if ("accept".equals(action)) {
			String applicant = required(body, "user");
			if (!owner) {
				throw new Fail(403, "not_owner");
			}
			if (!g.applications.containsKey(applicant)) {
				throw new Fail(404, "no_application");
			}
			if (g.members.size() >= g.maxUsers) {
				throw new Fail(403, "group_full");
			}
			g.applications.remove(applicant);
			Set<String> before = new LinkedHashSet<String>(g.members);
			g.members.add(applicant);
			Map<String, Object> e = event("group_application_accepted", "group", view(g, applicant));
			e.put("accepter", user);
			push(applicant, e);
			changed(g, before, user);
		} else if ("join".equals(action)) {
			if (g.membersOnly) {
				throw new Fail(403, "members_only");
			}
			if (g.members.size() >= g.maxUsers) {
				throw new Fail(403, "group_full");
			}
			Set<String> before = new LinkedHashSet<String>(g.members);
			g.members.add(user);
			changed(g, before, user);
		} else {
			throw new Fail(404, "no_such_path");
		}
		return view(g, user);
	}

	private static void mustBeMember(boolean member) {
		if (!member) {
			throw new Fail(403, "not_member");
		}
	}

	private static Map<String, Object> invited(Group g, String member, String inviter, String reason) {
		Map<String, Object> e = event("group_invited", "group", view(g, member));
		e.put("inviter", inviter);
		e.put("reason", reason);
		return e;
	}

	/** Tells the listed members, except the one who made the change, of the group's new state. */
	private static void changed(Group g, Set<String> members, String by) {
		for (String m : new ArrayList<String>(members)) {
			if (!m.equals(by) && g.members.contains(m)) {
				push(m, event("group_changed", "group", view(g, m)));
			}
		}
	}

	private static Map<String, Object> view(Group g, String user) {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("id", g.id);
		v.put("name", g.name);
		v.put("desc", g.desc);
		v.put("owner", g.owner);
		v.put("members", new ArrayList<String>(g.members));
		v.put("maxUsers", g.maxUsers);
		v.put("allowInvites", g.allowInvites);
		v.put("membersOnly", g.membersOnly);
		v.put("blocked", g.blockedBy.contains(user));
		return v;
	}

	private static Object upload(byte[] data, String name, String contentType) {
		StoredFile f = new StoredFile();
		f.data = data;
		f.contentType = contentType == null ? "application/octet-stream" : contentType;
		String id = UUID.randomUUID().toString().replace("-", "");
		if (name != null && name.lastIndexOf('.') >= 0) {
			id += name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
		}
		files.put(id, f);
		return result("url", "/chat/files/" + id);
	}

	private static void serveFile(HttpExchange ex, String id) throws IOException {
		StoredFile f;
		synchronized (lock) {
			f = files.get(id);
		}
		if (f == null) {
			sendError(ex, 404, "no_such_file");
		} else {
			send(ex, 200, f.contentType, f.data);
		}
	}

	private static void push(String user, Map<String, Object> event) {
		Inbox inbox = inbox(user);
		event.put("seq", inbox.nextSeq++);
		inbox.events.add(event);
		lock.notifyAll();
	}

	private static Inbox inbox(String user) {
		Inbox inbox = inboxes.get(user);
		if (inbox == null) {
			inboxes.put(user, inbox = new Inbox());
		}
		return inbox;
	}

	private static Map<String, Object> event(String type, String key, Object value) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("type", type);
		e.put(key, value);
		return e;
	}

	private static Set<String> set(Map<String, Set<String>> map, String key) {
		Set<String> s = map.get(key);
		if (s == null) {
			map.put(key, s = new LinkedHashSet<String>());
		}
		return s;
	}

	private static Map<String, Boolean> blacklist(String user) {
		Map<String, Boolean> m = blacklists.get(user);
		if (m == null) {
			blacklists.put(user, m = new LinkedHashMap<String, Boolean>());
		}
		return m;
	}

	private static List<String> strings(Object value) {
		List<String> list = new ArrayList<String>();
		if (value instanceof List) {
			for (Object o : (List<?>) value) {
				if (o != null) {
					list.add(String.valueOf(o));
				}
			}
		}
		return list;
	}

	private static String required(Map<String, Object> body, String key) {
		Object v = body.get(key);
		if (v == null || String.valueOf(v).isEmpty()) {
			throw new Fail(400, "missing_" + key);
		}
		return String.valueOf(v);
	}

	private static Map<String, Object> ok() {
		return new LinkedHashMap<String, Object>();
	}

	private static Map<String, Object> result(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	private static long number(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s);
		} catch (NumberFormatException e) {
			throw new Fail(400, "bad_number");
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void sendError(HttpExchange ex, int status, String error) throws IOException {
		send(ex, status, "application/json; charset=utf-8",
				ChatJson.write(result("error", error)).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
