// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;

/**
 * The issue types of the host.
 */
public interface IssueTypeManager {
    Collection<IssueType> getIssueTypes();

    /** The issue type with this id, or null. */
    IssueType getIssueType(String id);
}
