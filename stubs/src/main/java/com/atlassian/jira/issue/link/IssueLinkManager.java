// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.link;

import java.util.List;

/**
 * The links between issues.
 */
public interface IssueLinkManager {
    boolean isLinkingEnabled();

    /** Links whose destination is the issue. */
    List<IssueLink> getInwardLinks(Long issueId);

    /** Links whose source is the issue. */
    List<IssueLink> getOutwardLinks(Long issueId);
}
