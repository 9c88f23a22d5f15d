// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.config;

/**
 * The host's sub-task switch.
 */
public interface SubTaskManager {
    boolean isSubTasksEnabled();
}
