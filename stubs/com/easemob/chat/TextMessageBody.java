/*
 * Stand-in for the Easemob chat SDK's TextMessageBody (com.easemob.chat), part of the small chat client
 * in stubs/com/easemob. JSON: {"text": ...}.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String s) {
		message = s;
	}

	public String getMessage() {
		return message;
	}

	@Override
	JSONObject toJson(boolean local) throws JSONException {
		return new JSONObject().put("text", message);
	}
}
