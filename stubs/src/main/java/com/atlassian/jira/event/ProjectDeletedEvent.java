// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.event;

/**
 * Published after a project has been deleted.
 */
public class ProjectDeletedEvent {
    private final Long id;

    public ProjectDeletedEvent(Long id) {
        this.id = id;
    }

    /** The id of the deleted project. */
    public Long getId() {
        return id;
    }
}
