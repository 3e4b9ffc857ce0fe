package com.dorvonia.gcwds.listener.sdk;

/**
 * 群消息事件 
 */
public interface GroupChatListener {

	/**
	 * 收到加入群聊邀请
	 * @param groupId 群聊id
	 * @param groupName 群聊名称
	 * @param inviter 邀请人
	 * @param reason 附言
	 */
	public boolean onInvitationReceived(String groupId, String groupName, String inviter, String reason);

	/**
	 * 收到加入群聊申请
	 * @param groupId 群聊id
	 * @param groupName 群聊名称
	 * @param applicant 申请人
	 * @param reason 附言
	 */
	public boolean onApplicationReceived(String groupId, String groupName, String applicant, String reason);

	/**
	 * 加群申请被同意
	 * @param groupId 群聊id
	 * @param groupName 群聊名称
	 * @param accepter 同意人
	 */
	public boolean onApplicationAccept(String groupId, String groupName, String accepter);

	/**
	 * 加群申请被拒绝
	 * @param groupId 群聊id
	 * @param groupName 群聊名称
	 * @param decliner 拒绝人
	 * @param reason 拒绝人附言
	 */
	public boolean onApplicationDeclined(String groupId, String groupName, String decliner, String reason);

	/**
	 * 邀请加入群聊被接受
	 * @param groupId 群聊id
	 * @param reason 附言
	 */
	public boolean onInvitationAccpted(String groupId, String inviter, String reason);

	/**
	 * 邀请加入群聊被拒绝
	 * @param groupId 群聊id
	 * @param invitee 被邀请者
	 * @param reason 拒绝人的附言
	 */
	public boolean onInvitationDeclined(String groupId, String invitee, String reason);

	/**
	 * 被踢出群聊
	 * @param groupId 群聊id
	 * @param groupName 群聊名称
	 */
	public boolean onUserRemoved(String groupId, String groupName);

	/**
	 * 群聊被解散
	 * @param groupId 群聊id
	 * @param groupName 群聊名称
	 */
	public boolean onGroupDestroy(String groupId, String groupName);
}
