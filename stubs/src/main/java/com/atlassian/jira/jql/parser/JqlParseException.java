// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.jql.parser;

/**
 * Thrown when a JQL text does not parse.
 */
public class JqlParseException extends Exception {
    public JqlParseException(String message) {
        super(message);
    }
}
