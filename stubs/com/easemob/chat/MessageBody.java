/*
 * Part of the stand-in for the Easemob chat SDK (stubs/com/easemob): the common type of the message
 * bodies (the app never names it; it casts EMMessage.getBody() to the concrete bodies). A body is
 * written as a JSON object, on the wire to the chat relay and, with its local fields, in the device db.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageBody {
	/** The body as JSON; local adds what only this device knows (local file paths). */
	abstract JSONObject toJson(boolean local) throws JSONException;

	static MessageBody fromJson(EMMessage.Type type, JSONObject json, boolean local) {
		switch (type) {
		case TXT:
			return new TextMessageBody(json.optString("text", ""));
		case IMAGE:
			return new ImageMessageBody(json, local);
		case VOICE:
			return new VoiceMessageBody(json, local);
		case LOCATION:
			return new LocationMessageBody(json.optString("address", ""), json.optDouble("lat", 0), json.optDouble("lng", 0));
		case CMD:
			return new CmdMessageBody(json.optString("action", ""));
		default:
			return new FileMessageBody(json, local);
		}
	}
}
