/*
 * Stand-in for the Easemob chat SDK's EMContactListener (com.easemob.chat), part of the small chat client
 * in stubs/com/easemob. Calls arrive on the client's background thread as the relay reports them.
 */
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {
	void onContactAdded(List<String> usernames);

	void onContactDeleted(List<String> usernames);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
