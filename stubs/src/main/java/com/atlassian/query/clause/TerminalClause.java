// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.query.clause;

import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;

/**
 * A leaf condition: field, operator and operand.
 */
public interface TerminalClause extends Clause {
    Operand getOperand();

    Operator getOperator();
}
