/*
 * Stand-in for the Easemob chat SDK's ImageMessageBody (com.easemob.chat), part of the small chat client
 * in stubs/com/easemob. The thumbnail is the image itself; unless setSendOriginalImage(true), the image
 * is scaled down (longest side 1280 px, JPEG) before it is uploaded.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	boolean sendOriginalImage;
	String thumbnailUrl;

	public ImageMessageBody(File f) {
		super(f);
	}

	ImageMessageBody(JSONObject json, boolean local) {
		super(json, local);
		thumbnailUrl = RelayClient.absolute(json.optString("thumbnailUrl", null));
		sendOriginalImage = json.optBoolean("original", false);
	}

	public void setSendOriginalImage(boolean b) {
		sendOriginalImage = b;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	JSONObject toJson(boolean local) throws JSONException {
		JSONObject json = super.toJson(local).put("original", sendOriginalImage);
		if (thumbnailUrl != null) {
			json.put("thumbnailUrl", RelayClient.relative(thumbnailUrl));
		}
		return json;
	}
}
