// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.security.groups;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/**
 * The groups of the host.
 */
public interface GroupManager {
    Collection<Group> getAllGroups();

    /** The group with this name, or null. */
    Group getGroup(String groupName);

    /** False for a null user. */
    boolean isUserInGroup(ApplicationUser user, String groupName);

    /** False for a null user or group. */
    boolean isUserInGroup(ApplicationUser user, Group group);
}
