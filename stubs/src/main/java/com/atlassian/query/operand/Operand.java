// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.query.operand;

/**
 * The right-hand side of a JQL condition.
 */
public interface Operand {
    String getName();

    /** The operand as written in JQL. */
    String getDisplayString();
}
