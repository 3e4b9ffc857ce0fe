package com.dorvonia.gcwds.listener.sdk;

import java.util.List;

/**
 * 好友信息变动事件 
 */
public interface ContactListener {
	
	/**
	 * Invoked when new contacts are added
	 * 
	 * @param usernameList
	 */
	public boolean onContactAdded(List<String> usernameList);

	/**
	 * called when contacts has been removed
	 * 
	 * @param usernameList
	 */
	public boolean onContactDeleted(List<String> usernameList);

	/**
	 * new invitation message received
	 * 
	 * @param user
	 * @param reason
	 *            invitation reason
	 */
	public boolean onContactInvited(String user, String reason);

	/**
	 * local user's invitation has been accepted
	 * 
	 * @param username
	 */
	public boolean onContactAgreed(String username);

	/**
	 * local user's invitation has been refused
	 * 
	 * @param username
	 */
	public boolean onContactRefused(String username);
	
}
