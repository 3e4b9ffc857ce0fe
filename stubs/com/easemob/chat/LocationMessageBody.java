/*
 * Stand-in for the Easemob chat SDK's LocationMessageBody (com.easemob.chat), part of the small chat
 * client in stubs/com/easemob. JSON: {"address": ..., "lat": ..., "lng": ...}.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMessageBody extends MessageBody {
	private final String address;
	private final double latitude;
	private final double longitude;

	public LocationMessageBody(String address, double lat, double lng) {
		this.address = address;
		this.latitude = lat;
		this.longitude = lng;
	}

	@Override
	JSONObject toJson(boolean local) throws JSONException {
		return new JSONObject().put("address", address).put("lat", latitude).put("lng", longitude);
	}
}
