package com.dorvonia.gcwds.data;

/**
 * 好友/群组邀请消息（new_friends_msgs 表的一行）。
 */
public class InviteMessage {

	/**
	 * 邀请状态。数据库按序号（ordinal）保存，只能在末尾追加新值。
	 */
	public enum InviteMesageStatus {
		/** 申请中，等待处理 */
		APPLYING,
		/** 已同意 */
		AGREED,
		/** 已拒绝 */
		REFUSED
	}

	private int id;
	private String from;
	private String groupId;
	private String groupName;
	private String reason;
	private long time;
	/** 1 表示我发出的邀请，0 表示别人发来的 */
	private int isInviteFromMe;
	private InviteMesageStatus status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getIsInviteFromMe() {
		return isInviteFromMe;
	}

	public void setIsInviteFromMe(int isInviteFromMe) {
		this.isInviteFromMe = isInviteFromMe;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}
}
