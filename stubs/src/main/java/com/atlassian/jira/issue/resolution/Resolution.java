// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.resolution;

import com.atlassian.jira.issue.IssueConstant;

/**
 * An issue resolution.
 */
public interface Resolution extends IssueConstant {
}
