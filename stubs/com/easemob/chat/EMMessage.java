/*
 * Stand-in for the Easemob chat SDK's EMMessage (com.easemob.chat), part of the small chat client in
 * stubs/com/easemob. A message travels to the chat relay as JSON:
 * {"id", "from", "to", "chatType": Chat|GroupChat|ChatRoom, "type": TXT|IMAGE|..., "time", "body": {...},
 * "attributes": {...}}; the device db keeps the same plus "direct", "status", "acked", "delivered",
 * "listened" and the body's local fields. Parcelable as that JSON.
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {
	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	public boolean isAcked;
	public boolean isDelivered;
	/** Upload progress of a file body, in percent. */
	public int progress;
	public Status status = Status.CREATE;

	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private boolean listened;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		msgId = UUID.randomUUID().toString();
		msgTime = System.currentTimeMillis();
	}

	/** A message from the logged-in account; setReceipt names the receiver. */
	public static EMMessage createSendMessage(Type t) {
		EMMessage m = new EMMessage(t, Direct.SEND);
		m.from = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	/** A message to the logged-in account; setFrom names the sender. */
	public static EMMessage createReceiveMessage(Type t) {
		EMMessage m = new EMMessage(t, Direct.RECEIVE);
		m.to = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	public void addBody(MessageBody b) {
		body = b;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType t) {
		chatType = t;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String s) {
		msgId = s;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String s) {
		from = s;
	}

	public String getTo() {
		return to;
	}

	/** Sets the receiver: a user, or a group's id for a group message. */
	public void setReceipt(String s) {
		to = s;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long t) {
		msgTime = t;
	}

	public void setAcked(boolean b) {
		isAcked = b;
	}

	/** Whether a received voice message has been played. */
	public boolean isListened() {
		return listened;
	}

	/** Marks a received voice message as played (kept in the device db). */
	public void setListened(boolean b) {
		listened = b;
		EMChatManager.getInstance().updateStored(this);
	}

	public void setAttribute(String k, String v) {
		synchronized (attributes) {
			attributes.put(k, v);
		}
	}

	public String getStringAttribute(String k) throws EaseMobException {
		Object v;
		synchronized (attributes) {
			v = attributes.get(k);
		}
		if (v == null) {
			throw new EaseMobException("no attribute " + k);
		}
		return String.valueOf(v);
	}

	public String getStringAttribute(String k, String d) {
		Object v;
		synchronized (attributes) {
			v = attributes.get(k);
		}
		return v == null ? d : String.valueOf(v);
	}

	public boolean getBooleanAttribute(String k, boolean d) {
		Object v;
		synchronized (attributes) {
			v = attributes.get(k);
		}
		if (v instanceof Boolean) {
			return (Boolean) v;
		} else if ("true".equals(v) || "false".equals(v)) {
			return Boolean.parseBoolean((String) v);
		}
		return d;
	}

	/** The message as JSON; local adds the fields only this device keeps. */
	JSONObject toJson(boolean local) {
		try {
			JSONObject json = new JSONObject();
			json.put("id", msgId);
			json.put("from", from);
			json.put("to", to);
			json.put("chatType", chatType.name());
			json.put("type", type.name());
			json.put("time", msgTime);
			json.put("body", body == null ? new JSONObject() : body.toJson(local));
			JSONObject attrs = new JSONObject();
			synchronized (attributes) {
				for (Map.Entry<String, Object> e : attributes.entrySet()) {
					attrs.put(e.getKey(), e.getValue());
				}
			}
			json.put("attributes", attrs);
			if (local) {
				json.put("direct", direct.name());
				json.put("status", status.name());
				json.put("acked", isAcked);
				json.put("delivered", isDelivered);
				json.put("listened", listened);
			}
			return json;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A message from JSON; without local fields it is one received from the relay. */
	static EMMessage fromJson(JSONObject json, boolean local) throws JSONException {
		Type type = Type.valueOf(json.getString("type"));
		EMMessage m = new EMMessage(type, local ? Direct.valueOf(json.getString("direct")) : Direct.RECEIVE);
		m.msgId = json.getString("id");
		m.from = json.optString("from", null);
		m.to = json.optString("to", null);
		m.chatType = ChatType.valueOf(json.optString("chatType", "Chat"));
		m.msgTime = json.optLong("time", System.currentTimeMillis());
		JSONObject body = json.optJSONObject("body");
		m.body = MessageBody.fromJson(type, body == null ? new JSONObject() : body, local);
		JSONObject attrs = json.optJSONObject("attributes");
		if (attrs != null) {
			Iterator<String> keys = attrs.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				Object v = attrs.get(k);
				if (v != JSONObject.NULL) {
					m.attributes.put(k, v);
				}
			}
		}
		if (local) {
			m.status = Status.valueOf(json.optString("status", Status.SUCCESS.name()));
			m.isAcked = json.optBoolean("acked");
			m.isDelivered = json.optBoolean("delivered");
			m.listened = json.optBoolean("listened");
		} else {
			m.status = Status.SUCCESS;
		}
		return m;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson(true).toString());
		dest.writeInt(progress);
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			try {
				EMMessage m = fromJson(new JSONObject(in.readString()), true);
				m.progress = in.readInt();
				return m;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};

	@Override
	public String toString() {
		return "EMMessage " + toJson(false);
	}
}
