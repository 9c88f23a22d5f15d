// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.user;

/**
 * A user.
 */
public interface ApplicationUser {
    String getUsername();

    String getDisplayName();

    boolean isActive();
}
