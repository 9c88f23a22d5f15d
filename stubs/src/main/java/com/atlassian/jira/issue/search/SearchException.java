// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.search;

/**
 * Thrown when a search cannot be run.
 */
public class SearchException extends Exception {
    public SearchException(String message) {
        super(message);
    }
}
