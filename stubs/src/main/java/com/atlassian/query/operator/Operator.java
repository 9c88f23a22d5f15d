// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.query.operator;

/**
 * JQL comparison operators.
 */
public enum Operator {
    EQUALS("="),
    NOT_EQUALS("!="),
    IN("in"),
    NOT_IN("not in");

    private final String displayString;

    Operator(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }
}
