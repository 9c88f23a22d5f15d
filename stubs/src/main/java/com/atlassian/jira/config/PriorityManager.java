// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.priority.Priority;

import java.util.List;

/**
 * The issue priorities of the host.
 */
public interface PriorityManager {
    List<Priority> getPriorities();
}
