// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.plugin.jql.function;

/**
 * The declaration of a JQL function module.
 */
public interface JqlFunctionModuleDescriptor {
    /** The name the function is called by in JQL. */
    String getFunctionName();
}
