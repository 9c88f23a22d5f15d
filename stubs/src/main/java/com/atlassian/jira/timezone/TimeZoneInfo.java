// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.timezone;

/**
 * A time zone as the host describes it.
 */
public interface TimeZoneInfo {
    /** The zone id, e.g. "Europe/Berlin". */
    String getTimeZoneId();
}
