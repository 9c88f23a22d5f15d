// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.plugin.webfragment.model;

/**
 * Request details handed to Jira context providers; the add-on reads none of them.
 */
public class JiraHelper {
}
