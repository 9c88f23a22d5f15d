// Stand-in for the host's API (Jira): only the members the host's search uses.
package com.atlassian.query.clause;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A clause joining other clauses: {@link AndClause} or {@link OrClause}.
 */
public abstract class MultiClause implements Clause {
    private final List<Clause> clauses;

    protected MultiClause(List<? extends Clause> clauses) {
        this.clauses = Collections.unmodifiableList(new ArrayList<>(clauses));
    }

    public List<Clause> getClauses() {
        return clauses;
    }

    /** The clauses joined by the name; a joined clause of the other kind goes in parentheses. */
    @Override
    public String toString() {
        return clauses.stream()
            .map(c -> c instanceof MultiClause && c.getClass() != getClass() ? "(" + c + ")" : c.toString())
            .collect(Collectors.joining(" " + getName() + " "));
    }
}
