// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.query.operator;

/**
 * JQL comparison operators.
 */
public enum Operator {
    EQUALS("="),
    NOT_EQUALS("!=");

    private final String displayString;

    Operator(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }
}
