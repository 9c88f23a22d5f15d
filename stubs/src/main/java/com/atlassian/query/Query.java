// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.query;

import com.atlassian.query.clause.Clause;

/**
 * A parsed JQL query.
 */
public interface Query {
    /** The where clause, or null for a query that matches everything. */
    Clause getWhereClause();

    /** The JQL text the query was parsed from, or null for a built query. */
    String getQueryString();
}
