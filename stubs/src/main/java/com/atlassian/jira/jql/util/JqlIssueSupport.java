// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.jql.util;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

/**
 * Looks issues up by id or key for JQL. The variants with a user return null when the user may
 * not browse the issue; the others ignore permissions.
 */
public interface JqlIssueSupport {
    Issue getIssue(long id, ApplicationUser user);

    Issue getIssue(long id);

    Issue getIssue(String issueKey, ApplicationUser user);

    Issue getIssue(String issueKey);
}
