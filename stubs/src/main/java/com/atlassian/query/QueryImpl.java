// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.query;

import com.atlassian.query.clause.Clause;

import java.util.Objects;

/**
 * Value implementation of {@link Query}; equal when the clause and the text are equal.
 */
public class QueryImpl implements Query {
    private final Clause whereClause;
    private final String queryString;

    public QueryImpl(Clause whereClause, String queryString) {
        this.whereClause = whereClause;
        this.queryString = queryString;
    }

    @Override
    public Clause getWhereClause() {
        return whereClause;
    }

    @Override
    public String getQueryString() {
        return queryString;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QueryImpl)) return false;
        QueryImpl that = (QueryImpl) o;
        return Objects.equals(whereClause, that.whereClause) && Objects.equals(queryString, that.queryString);
    }

    @Override
    public int hashCode() {
        return Objects.hash(whereClause, queryString);
    }

    @Override
    public String toString() {
        return whereClause == null ? "" : whereClause.toString();
    }
}
