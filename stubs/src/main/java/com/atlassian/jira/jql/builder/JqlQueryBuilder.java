// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.jql.builder;

/**
 * Entry point for building queries in code.
 */
public class JqlQueryBuilder {
    private JqlQueryBuilder() {}

    public static JqlClauseBuilder newClauseBuilder() {
        return new JqlClauseBuilder();
    }
}
