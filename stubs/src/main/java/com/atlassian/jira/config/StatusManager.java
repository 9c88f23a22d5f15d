// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.status.Status;

import java.util.Collection;

/**
 * The issue statuses of the host.
 */
public interface StatusManager {
    Collection<Status> getStatuses();
}
