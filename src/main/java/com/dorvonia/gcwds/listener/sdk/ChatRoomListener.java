package com.dorvonia.gcwds.listener.sdk;

/**
 * 聊天室事件
 */
public interface ChatRoomListener {

	/**
	 * Each room event returns a boolean result to the caller.
	 */
	public boolean onChatRoomDestroyed(String roomId, String roomName);

	/**
	 * member has exited from the conference
	 * 
	 * @param roomId
	 * @param roomName
	 * @param username
	 *            the exited member username
	 */
	public boolean onMemberExited(String roomId, String roomName, String username);

	/**
	 * Unlike the other events, a join carries no room name.
	 */
	public boolean onMemberJoined(String roomId, String username);

	/**
	 * be kicked from chatroom
	 * 
	 * @param roomId
	 * @param roomName
	 * @param reason
	 */
	public boolean onMemberKicked(String roomId, String roomName, String reason);
}
