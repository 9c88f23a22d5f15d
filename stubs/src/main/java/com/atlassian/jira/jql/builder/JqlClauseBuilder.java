// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;
import com.atlassian.query.clause.Clause;

/**
 * Builds the where clause of a query; holds a single condition.
 */
public class JqlClauseBuilder {
    private Clause clause;

    JqlClauseBuilder() {}

    /** Starts a condition on the custom field with this id, written "cf[id]". */
    public ConditionBuilder customField(Long id) {
        return new ConditionBuilder(this, "cf[" + id + "]");
    }

    JqlClauseBuilder setClause(Clause clause) {
        this.clause = clause;
        return this;
    }

    public Query buildQuery() {
        return new QueryImpl(clause, null);
    }
}
