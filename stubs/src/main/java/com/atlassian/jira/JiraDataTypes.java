// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira;

/**
 * The data types JQL functions can declare.
 */
public final class JiraDataTypes {
    public static final JiraDataType ISSUE = new JiraDataType() {
        @Override
        public String toString() {
            return "issue";
        }
    };

    private JiraDataTypes() {}
}
