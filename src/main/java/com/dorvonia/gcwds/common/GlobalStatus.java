package com.dorvonia.gcwds.common;

import com.baidu.location.BDLocation;

/**
 * State shared by the whole process while it runs. Nothing here is persisted; reset() puts it
 * back to the start-up values on logout.
 */
public class GlobalStatus {

	/** The friend list has been checked with the server in this session. */
	public static boolean checkFriends = false;

	/** The group list has been fetched from the server in this session. */
	public static boolean checkGroup = false;

	/** 0 when connected to the chat server; after a disconnect -1002 if the device network is up, -1001 if not. */
	public static int network = 0;

	/** Last location fix, or null before the first one. */
	public static BDLocation location;

	public static void reset() {
		checkFriends = false;
		checkGroup = false;
		network = 0;
		location = null;
	}
}
