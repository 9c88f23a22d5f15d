// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.project;

import java.util.List;

/**
 * The projects of the host.
 */
public interface ProjectManager {
    List<Project> getProjects();

    List<Project> getProjectObjects();

    /** The project with this id, or null. */
    Project getProjectObj(Long id);

    /** The project with this key, or null. */
    Project getProjectObjByKey(String key);
}
