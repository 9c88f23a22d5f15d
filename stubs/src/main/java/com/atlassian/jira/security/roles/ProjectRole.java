// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.security.roles;

/**
 * A project role.
 */
public interface ProjectRole {
    Long getId();

    String getName();
}
