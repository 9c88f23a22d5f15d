// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.query.clause;

/**
 * A node of a JQL query's where clause.
 */
public interface Clause {
    String getName();
}
