// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.event.role;

import com.atlassian.jira.security.roles.ProjectRole;

/**
 * Published after a project role has been deleted.
 */
public class ProjectRoleDeletedEvent {
    private final ProjectRole projectRole;

    public ProjectRoleDeletedEvent(ProjectRole projectRole) {
        this.projectRole = projectRole;
    }

    public ProjectRole getProjectRole() {
        return projectRole;
    }
}
