// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.jql.builder;

import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operand.SingleValueOperand;
import com.atlassian.query.operator.Operator;

/**
 * Completes a condition on one field with an operator and a value.
 */
public class ConditionBuilder {
    private final JqlClauseBuilder parent;
    private final String clauseName;

    ConditionBuilder(JqlClauseBuilder parent, String clauseName) {
        this.parent = parent;
        this.clauseName = clauseName;
    }

    public JqlClauseBuilder notEq(Long value) {
        return parent.setClause(new TerminalClauseImpl(clauseName, Operator.NOT_EQUALS, new SingleValueOperand(value)));
    }
}
