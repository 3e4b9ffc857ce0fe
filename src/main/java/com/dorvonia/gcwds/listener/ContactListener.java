package com.dorvonia.gcwds.listener;

import java.util.List;

/**
 * contact listener
 * <p/>
 * handle user request for contact, deletion and etc.
 */
public interface ContactListener {
    /**
     * user has been deleted from this contact
     *
     * @param usernameList
     */
    boolean onContactDeleted(List<String> usernameList);

    /**
     * user requested to add contact
     *
     */
    boolean onContactInvited(String username, String reason);

    /**
     * added one contact
     *
     */
    boolean onContactAdded(List<String> usernameList);

    /**
     * agreed contact
     *
     */
    boolean onContactAgreed(String username);

    /**
     * refused to be contact
     *
     * @param username
     */
    boolean onContactRefused(String username);
}
