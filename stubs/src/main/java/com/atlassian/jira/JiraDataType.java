// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira;

/**
 * The type of values a JQL function returns.
 */
public interface JiraDataType {
}
