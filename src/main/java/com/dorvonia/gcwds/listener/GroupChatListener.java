package com.dorvonia.gcwds.listener;

/**
 * 
 * 群聊中的監聽
 *
 */
public interface GroupChatListener {
	/**
	 * user me has been removed.
	 * @param groupId
	 */
	public boolean onUserRemoved(String groupId, String groupName);
	
	/**
	 * 邀请信息已被对方接受
	 * @param groupId 
	 * @param inviter
	 * @param reason
	 */
	public boolean onInvitationAccpted(String groupId, String inviter, String reason);
	
	/**
	 * 邀请信息已被对方拒绝
	 * @param groupId
	 * @param invitee
	 * @param reason
	 */
	public boolean onInvitationDeclined(String groupId, String invitee, String reason);
	
	/**
	 * received invitation to join the group（note: group id，group name） 
	 * @param groupId
	 * @param inviter
	 * @param reason
	 */
	public boolean onInvitationReceived(String groupId, String groupName, String inviter, String reason);
	
	/**
	 * 群主收到入群申请
	 */
	public boolean onApplicationReceived(String groupId, String groupName, String applyer, String reason) ;
	
	/**
	 * 入群申请被接受
	 */
	public boolean onApplicationAccept(String groupId, String accepter, String reason);
	
	/**
	 * 入群申请被拒绝
	 */
	public boolean onApplicationDeclined(String groupId, String decliner, String groupName, String reason) ;
	
	/**
	 * 群被解散
	 */
	public boolean onGroupDestroy(String groupId, String groupName);
	
}
