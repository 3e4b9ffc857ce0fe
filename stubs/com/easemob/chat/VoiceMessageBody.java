/*
 * Stand-in for the Easemob chat SDK's VoiceMessageBody (com.easemob.chat), part of the small chat client
 * in stubs/com/easemob: a voice file and its length in seconds ("length" in the JSON).
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
	private final int length;

	public VoiceMessageBody(File f, int len) {
		super(f);
		length = len;
	}

	VoiceMessageBody(JSONObject json, boolean local) {
		super(json, local);
		length = json.optInt("length", 0);
	}

	public int getLength() {
		return length;
	}

	@Override
	JSONObject toJson(boolean local) throws JSONException {
		return super.toJson(local).put("length", length);
	}
}
