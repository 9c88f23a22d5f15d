// Stand-in for the host's API (Jira): only the members the host's search uses.
package com.atlassian.query.clause;

import java.util.List;

/**
 * Matches what any of its clauses matches.
 */
public class OrClause extends MultiClause {
    public OrClause(List<? extends Clause> clauses) {
        super(clauses);
    }

    @Override
    public String getName() {
        return "OR";
    }
}
