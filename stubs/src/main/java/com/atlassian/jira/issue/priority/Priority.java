// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.priority;

import com.atlassian.jira.issue.IssueConstant;

/**
 * An issue priority.
 */
public interface Priority extends IssueConstant {
}
