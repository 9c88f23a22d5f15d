// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.context;

/**
 * Where a custom field applies: projects and issue types.
 */
public interface IssueContext {
}
