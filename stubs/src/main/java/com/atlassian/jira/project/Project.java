// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.project;

/**
 * A project.
 */
public interface Project {
    Long getId();

    String getKey();

    String getName();
}
