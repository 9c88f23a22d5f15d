// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.issuetype;

import com.atlassian.jira.issue.IssueConstant;

/**
 * An issue type.
 */
public interface IssueType extends IssueConstant {
    String getDescription();

    /** The absolute icon URL. */
    String getCompleteIconUrl();
}
