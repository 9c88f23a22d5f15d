// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.plugin.jql.function;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.operand.FunctionOperand;

/**
 * A JQL function that rewrites its arguments before a query is shown to a searcher who may not
 * see everything they name.
 */
public interface ClauseSanitisingJqlFunction extends JqlFunction {
    /** Returns the operand with hidden parts rewritten, or the same operand. */
    FunctionOperand sanitiseOperand(ApplicationUser searcher, FunctionOperand operand);
}
