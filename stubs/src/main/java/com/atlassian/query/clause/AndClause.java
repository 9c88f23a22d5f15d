// Stand-in for the host's API (Jira): only the members the host's search uses.
package com.atlassian.query.clause;

import java.util.List;

/**
 * Matches what all of its clauses match.
 */
public class AndClause extends MultiClause {
    public AndClause(List<? extends Clause> clauses) {
        super(clauses);
    }

    @Override
    public String getName() {
        return "AND";
    }
}
