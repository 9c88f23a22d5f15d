// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.datetime;

/**
 * Hands out the host's date formatter.
 */
public interface DateTimeFormatterFactory {
    DateTimeFormatter formatter();
}
