/*
 * Stand-in for the Easemob chat SDK's EMChatRoom (com.easemob.chat), part of the small chat client in
 * stubs/com/easemob. The chat relay has no rooms of its own: a room is one of its groups, messaged with
 * ChatType.ChatRoom.
 */
package com.easemob.chat;

public class EMChatRoom {
	private final String name;

	EMChatRoom(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
