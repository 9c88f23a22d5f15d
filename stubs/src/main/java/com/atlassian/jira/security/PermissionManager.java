// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.security;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/**
 * Project permission checks; the user may be null for anonymous.
 */
public interface PermissionManager {
    boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user);

    boolean hasPermission(ProjectPermissionKey permissionKey, Issue issue, ApplicationUser user);

    /** The projects where the user holds the permission. */
    Collection<Project> getProjects(ProjectPermissionKey permissionKey, ApplicationUser user);
}
