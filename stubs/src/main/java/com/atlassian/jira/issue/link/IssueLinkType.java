// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.link;

/**
 * A kind of issue link, with its wording in each direction.
 */
public interface IssueLinkType {
    Long getId();

    String getName();

    /** Wording from the source issue, e.g. "blocks". */
    String getOutward();

    /** Wording from the destination issue, e.g. "is blocked by". */
    String getInward();
}
