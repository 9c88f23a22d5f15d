// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.util;

/**
 * Errors collected by a service call.
 */
public interface ErrorCollection {
    boolean hasAnyErrors();
}
