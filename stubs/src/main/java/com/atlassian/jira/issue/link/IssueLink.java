// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.link;

import com.atlassian.jira.issue.Issue;

/**
 * A link from a source issue to a destination issue.
 */
public interface IssueLink {
    Long getLinkTypeId();

    Issue getSourceObject();

    Issue getDestinationObject();
}
