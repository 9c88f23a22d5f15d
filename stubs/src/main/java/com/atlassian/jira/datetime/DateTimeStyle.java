// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.datetime;

/**
 * Formatting styles of {@link DateTimeFormatter}.
 */
public enum DateTimeStyle {
    /** The date alone. */
    DATE
}
