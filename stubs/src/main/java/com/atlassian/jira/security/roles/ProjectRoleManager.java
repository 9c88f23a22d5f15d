// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.security.roles;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/**
 * Project roles and who holds them in which project.
 */
public interface ProjectRoleManager {
    Collection<ProjectRole> getProjectRoles();

    /** The role with this id, or null. */
    ProjectRole getProjectRole(Long id);

    /** False for a null user. */
    boolean isUserInProjectRole(ApplicationUser user, ProjectRole projectRole, Project project);
}
