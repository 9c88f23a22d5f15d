// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.query.clause;

import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;

import java.util.Objects;

/**
 * Value implementation of {@link TerminalClause}.
 */
public class TerminalClauseImpl implements TerminalClause {
    private final String name;
    private final Operator operator;
    private final Operand operand;

    /**
     * This stub stores a null name, operator or operand without checking, unlike Jira, whose
     * constructor rejects null arguments.
     */
    public TerminalClauseImpl(String name, Operator operator, Operand operand) {
        this.name = name;
        this.operator = operator;
        this.operand = operand;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Operator getOperator() {
        return operator;
    }

    @Override
    public Operand getOperand() {
        return operand;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TerminalClauseImpl)) return false;
        TerminalClauseImpl that = (TerminalClauseImpl) o;
        return name.equals(that.name) && operator == that.operator && Objects.equals(operand, that.operand);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, operator, operand);
    }

    @Override
    public String toString() {
        return name + " " + operator.getDisplayString() + " " + operand.getDisplayString();
    }
}
