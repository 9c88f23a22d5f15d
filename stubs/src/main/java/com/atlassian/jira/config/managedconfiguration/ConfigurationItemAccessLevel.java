// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.config.managedconfiguration;

/**
 * Who may edit a managed configuration item.
 */
public enum ConfigurationItemAccessLevel {
    /** Nobody. */
    LOCKED,
    /** System administrators only. */
    SYS_ADMIN,
    /** Administrators; the level of an item nobody manages. */
    ADMIN
}
