/*
 * Stand-in for the Easemob chat SDK's EMChatRoomChangeListener (com.easemob), part of the small chat
 * client in stubs/com/easemob. The relay keeps no chat rooms of its own (a room is one of its groups),
 * so no room event is ever sent to it.
 */
package com.easemob;

public interface EMChatRoomChangeListener {
	void onChatRoomDestroyed(String roomId, String roomName);

	void onMemberJoined(String roomId, String participant);

	void onMemberExited(String roomId, String roomName, String participant);

	void onMemberKicked(String roomId, String roomName, String participant);
}
