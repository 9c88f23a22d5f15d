// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.link;

import java.util.Collection;

/**
 * The issue link types of the host.
 */
public interface IssueLinkTypeManager {
    Collection<IssueLinkType> getIssueLinkTypes();

    /** The link type with this id, or null. */
    IssueLinkType getIssueLinkType(Long id);
}
