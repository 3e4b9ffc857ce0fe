/*
 * Stand-in for the Easemob chat SDK's EMConnectionListener (com.easemob), part of the small chat client
 * in stubs/com/easemob. Calls arrive on background threads. Error codes given to onDisconnected:
 * -1001 the device has no network, -1003 the chat relay cannot be reached, -1014 the account logged in
 * on another device, -1023 the relay no longer accepts the account's password.
 */
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
