// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.status;

import com.atlassian.jira.issue.IssueConstant;

/**
 * An issue status.
 */
public interface Status extends IssueConstant {
}
