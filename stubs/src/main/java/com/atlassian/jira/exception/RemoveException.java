// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.exception;

/**
 * Thrown when an entity cannot be removed.
 */
public class RemoveException extends Exception {
    public RemoveException(String message) {
        super(message);
    }
}
