/*
 * Stand-in for the Easemob chat SDK's EMChatOptions (com.easemob.chat), part of the small chat client in
 * stubs/com/easemob. What the client does with each option is said at its setter.
 */
package com.easemob.chat;

public class EMChatOptions {
	boolean acceptInvitationAlways = true;
	boolean useRoster;
	boolean requireAck = true;
	boolean requireDeliveryAck = true;
	int numberOfMessagesLoaded = 20;
	boolean deleteMessagesAsExitGroup = true;
	boolean showNotificationInBackground = true;
	boolean useSpeaker = true;
	boolean notifyBySoundAndVibrate = true;
	boolean noticeBySound = true;
	boolean noticedByVibrate = true;

	/** true: a friend invitation is accepted at once instead of being passed to the contact listener. */
	public void setAcceptInvitationAlways(boolean b) {
		acceptInvitationAlways = b;
	}

	/** Kept for the app; the relay always keeps the contact list. */
	public void setUseRoster(boolean b) {
		useRoster = b;
	}

	/** Read receipts are sent (ackMessageRead) and reported (ack broadcast) only when true. */
	public void setRequireAck(boolean b) {
		requireAck = b;
	}

	/** Delivery receipts are reported (delivery ack broadcast) only when true. */
	public void setRequireDeliveryAck(boolean b) {
		requireDeliveryAck = b;
	}

	/** How many of each conversation's newest messages are put in memory at login. */
	public void setNumberOfMessagesLoaded(int n) {
		numberOfMessagesLoaded = n;
	}

	/** Leaving or losing a group also deletes its conversation when true. */
	public void setDeleteMessagesAsExitGroup(boolean b) {
		deleteMessagesAsExitGroup = b;
	}

	/** Kept for the app; this client raises no notification of its own. */
	public void setShowNotificationInBackgroud(boolean b) {
		showNotificationInBackground = b;
	}

	/** Kept for whoever plays voice messages. */
	public void setUseSpeaker(boolean b) {
		useSpeaker = b;
	}

	/** With the next two: a new message plays the notification sound and/or vibrates. */
	public void setNotifyBySoundAndVibrate(boolean b) {
		notifyBySoundAndVibrate = b;
	}

	public void setNoticeBySound(boolean b) {
		noticeBySound = b;
	}

	public void setNoticedByVibrate(boolean b) {
		noticedByVibrate = b;
	}
}
