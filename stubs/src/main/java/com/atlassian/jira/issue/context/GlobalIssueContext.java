// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.context;

/**
 * The context of all projects.
 */
public final class GlobalIssueContext implements IssueContext {
    private static final GlobalIssueContext INSTANCE = new GlobalIssueContext();

    private GlobalIssueContext() {}

    public static GlobalIssueContext getInstance() {
        return INSTANCE;
    }
}
