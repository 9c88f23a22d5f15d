// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/**
 * The users of the host.
 */
public interface UserManager {
    /** The user with this name, or null. */
    ApplicationUser getUserByName(String userName);

    /** The user with this key, or null. */
    ApplicationUser getUserByKey(String userKey);

    Collection<ApplicationUser> getAllApplicationUsers();
}
