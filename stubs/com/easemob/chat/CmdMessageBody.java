/*
 * Stand-in for the Easemob chat SDK's CmdMessageBody (com.easemob.chat), part of the small chat client in
 * stubs/com/easemob: a command message's action. JSON: {"action": ...}.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	@Override
	JSONObject toJson(boolean local) throws JSONException {
		return new JSONObject().put("action", action);
	}
}
